package com.cyteria.elefin.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.graphics.Color
import androidx.core.graphics.ColorUtils

/** The colours taken from a piece of artwork: a dark [background] to tint the screen with and a brighter [accent]. */
data class ArtworkPalette(val background: Color, val accent: Color)

object PlexPaletteExtractor {
    /** Averages a 16 x 16 copy of [bitmap]; the background is that colour darkened, the accent the most saturated pixel. */
    fun extract(context: Context, bitmap: Bitmap): ArtworkPalette {
        val small = Bitmap.createScaledBitmap(bitmap, 16, 16, true)
        val pixels = IntArray(256).also { small.getPixels(it, 0, 16, 0, 0, 16, 16) }
        val hsl = FloatArray(3)
        var r = 0; var g = 0; var b = 0; var accent = pixels[0]; var best = -1f
        for (p in pixels) {
            r += android.graphics.Color.red(p); g += android.graphics.Color.green(p); b += android.graphics.Color.blue(p)
            ColorUtils.colorToHSL(p, hsl)
            if (hsl[1] * (1 - Math.abs(hsl[2] - 0.5f)) > best) { best = hsl[1] * (1 - Math.abs(hsl[2] - 0.5f)); accent = p }
        }
        val average = android.graphics.Color.rgb(r / 256, g / 256, b / 256)
        return ArtworkPalette(Color(ColorUtils.blendARGB(average, android.graphics.Color.BLACK, 0.6f)), Color(accent))
    }
}
