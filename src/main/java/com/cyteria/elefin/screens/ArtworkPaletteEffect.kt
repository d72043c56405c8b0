package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.ui.ArtworkPalette
import kotlinx.coroutines.CoroutineScope

// Applies the given palette to the screen's current artwork palette state.
internal class ArtworkPaletteEffect(
    private val palette: ArtworkPalette,
    private val currentArtworkPalette: MutableState<ArtworkPalette?>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Sets the palette state once when launched; it never suspends.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        currentArtworkPalette.value = palette
    }
}
