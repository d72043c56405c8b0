/*
 * Fills the artwork palette state from an image URL, running the extraction on the IO dispatcher.
 */
package com.cyteria.elefin.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.ui.ArtworkPalette
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadArtworkPalette(
    context: Context,
    imageUrl: String,
    currentArtworkPalette: MutableState<ArtworkPalette?>
) {
    // An empty URL sets the palette to null and skips extraction.
    if (imageUrl.isNotEmpty()) {
        // The caller stays suspended until extraction on the IO dispatcher finishes.
        withContext(Dispatchers.IO) {
            extractArtworkPalette(context, imageUrl, currentArtworkPalette)
        }
    } else {
        currentArtworkPalette.value = null
    }
}
