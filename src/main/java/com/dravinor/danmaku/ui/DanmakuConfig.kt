package com.dravinor.danmaku.ui

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val MaxSpeedMultiplier = 2.0f
/**
 * Lengths are in dp, so they scale with screen density.
 */
val BaseTextLength = 80.dp
val MaxTextLength = 620.dp

/** The look of every comment: text size and weight, opacity (0..1) and the outline width in dp (0 for none). */
data class DanmakuStyle(
    val fontSize: TextUnit = 20.sp,
    val fontWeight: FontWeight = FontWeight.Normal,
    val alpha: Float = 1f,
    val strokeWidth: Float = 1.5f,
) {
    companion object {
        val default = DanmakuStyle()
    }
}

/**
 * What the overlay shows and how: scrolling comments move at [baseSpeed] dp per second (longer ones faster, see
 * [MaxSpeedMultiplier]); the kinds shown; their own colours or plain white; the share of the height the lanes use.
 */
data class DanmakuConfig(
    val style: DanmakuStyle = DanmakuStyle.default,
    val baseSpeed: Float = 120f,
    val enableTop: Boolean = true,
    val enableScroll: Boolean = true,
    val enableBottom: Boolean = true,
    val enableColor: Boolean = true,
    val displayArea: Float = 0.25f,
) {
    companion object {
        val default = DanmakuConfig()
    }
}
