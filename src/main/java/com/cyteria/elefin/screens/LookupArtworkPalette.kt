/*
 * Sets the current artwork palette for an image URL, reusing a cached palette when one exists and
 * otherwise downloading the image with Coil on the IO dispatcher and extracting a palette from it.
 * Cache and state writes after a download run on the main dispatcher, and an empty URL clears the
 * palette.
 */
package com.cyteria.elefin.screens

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import androidx.compose.runtime.MutableState
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.ui.ArtworkPalette
import com.cyteria.elefin.ui.PlexPaletteExtractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun lookupArtworkPalette(
    imageUrl: String,
    paletteCache: MutableMap<String, ArtworkPalette>,
    highlightedItem: MutableState<JellyfinItem?>,
    currentArtworkPalette: MutableState<ArtworkPalette?>,
    context: Context,
) {
    if (imageUrl.isNotEmpty()) {
        val item = highlightedItem.value
        // The cache is keyed by the highlighted item's id, so every URL for that item shares one
        // entry; with no item highlighted, the URL itself is the key.
        val itemId = item?.id ?: imageUrl
        
        // Check cache first
        val cachedPalette = paletteCache[itemId]
        if (cachedPalette != null) {
            currentArtworkPalette.value = cachedPalette
            return
        }
        
        // Fetch if not cached
        withContext(Dispatchers.IO) {
            try {
                // Convert Jellyfin URL string to a Coil ImageRequest
                val loader = ImageLoader(context)

                // Hardware bitmaps can't have their pixels read, and palette extraction needs
                // those pixels.
                val request = ImageRequest.Builder(context = context)
                    .data(imageUrl)
                    .allowHardware(false)
                    .build()

                val result = loader.execute(request)
                // A failed request or a drawable that isn't a bitmap leaves the current palette
                // unchanged.
                if (result !is SuccessResult) return@withContext
                val bitmap = (result.drawable as? BitmapDrawable)?.bitmap ?: return@withContext

                // Extract palette
                val palette = PlexPaletteExtractor.extract(context, bitmap)

                // Update UI/State on the Main thread
                withContext(Dispatchers.Main) {
                    // Store in cache
                    paletteCache[itemId] = palette
                    currentArtworkPalette.value = palette
                    }


            } catch (e: Exception) {
                // Errors are only logged, so the previous palette stays in place.
                Log.e("JellyfinHomeScreen", "Error extracting palette", e)

            }
        }
    } else {
        currentArtworkPalette.value = null
    }
}
