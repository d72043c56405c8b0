package com.dravinor.danmaku.ui

import androidx.compose.ui.unit.dp

val MaxSpeedMultiplier = 2.0f
/**
 * Lengths are in dp, so they scale with screen density.
 */
val BaseTextLength = 80.dp
val MaxTextLength = 620.dp
