/*
 * Defines player aspect modes with display labels and cycles through them in declaration order.
 */
package com.cyteria.elefin.player.mpv

enum class AspectMode(val label: String) {
    FIT("Fit"),
    FILL("Fill"),
    LETTERBOX("16:9"),
    CINEMA("Cinema"),
    STRETCH("Stretch"),
    ORIGINAL("Original");

    fun next(): AspectMode {
        val values = AspectMode.entries
        // Modulo wraps the last mode, ORIGINAL, back to FIT.
        return values[(ordinal + 1) % values.size]
    }
}
