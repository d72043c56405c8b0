package com.cyteria.elefin.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** A theme published by the server: the six colour roles the app themes, and an optional corner radius. */
data class ThemeConfig(val colors: ThemeColors, val shapes: ThemeShapes?)

data class ThemeColors(
    val primary: Color,
    val onPrimary: Color,
    val background: Color,
    val onBackground: Color,
    val surface: Color,
    val onSurface: Color,
)

data class ThemeShapes(val cornerRadius: Dp)
