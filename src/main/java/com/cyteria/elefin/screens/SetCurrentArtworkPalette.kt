/*
 * Stores a palette, or null to clear it, in the given Compose state. Both functions above write
 * through it.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.ui.ArtworkPalette

internal fun setCurrentArtworkPalette(
    currentArtworkPalette: MutableState<ArtworkPalette?>,
    palette: ArtworkPalette?
) {
    currentArtworkPalette.value = palette
}
