/*
 * Extracts a palette on the IO dispatcher when the URL is non-empty, and clears the palette when
 * it is empty.
 */
package com.cyteria.elefin.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.ui.ArtworkPalette

private suspend fun fetchArtworkPalette(
    imageUrl: String,
    context: Context,
    currentArtworkPalette: MutableState<ArtworkPalette?>
) {
    if (imageUrl.isNotEmpty()) {
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            // The state write itself hops back to Main inside this call.
            extractArtworkPalette(context, imageUrl, currentArtworkPalette)
        }
    } else {
        // This null write runs on the caller's dispatcher.
        setCurrentArtworkPalette(currentArtworkPalette, null)
    }
}
