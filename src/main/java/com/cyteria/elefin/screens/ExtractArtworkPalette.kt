/*
 * Downloads an image with Coil as a software bitmap, passes it to PlexPaletteExtractor, then
 * stores the palette in Compose state on the main thread. Any exception is logged and leaves the
 * state unchanged.
 */
package com.cyteria.elefin.screens

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import androidx.compose.runtime.MutableState
import coil.ImageLoader
import coil.request.ImageRequest
import com.cyteria.elefin.ui.ArtworkPalette
import com.cyteria.elefin.ui.PlexPaletteExtractor

internal suspend fun extractArtworkPalette(
    context: Context,
    imageUrl: String,
    currentArtworkPalette: MutableState<ArtworkPalette?>
) {
    try {
        // A new loader is built on every call.
        val imageLoader = ImageLoader(context)
        val request = ImageRequest.Builder(context)
            .data(imageUrl)
            .allowHardware(false) // Disable hardware bitmaps to allow pixel access
            .build()

        val result = imageLoader.execute(request)
        // An error result skips extraction and keeps the previous palette.
        if (result is coil.request.SuccessResult) {
            val drawable = result.drawable
            // A drawable that is not a BitmapDrawable yields null here, so nothing is extracted or
            // stored.
            val bitmap = (drawable as? BitmapDrawable)?.bitmap
            
            if (bitmap != null) {
                val extractedPalette = PlexPaletteExtractor.extract(context, bitmap)
                // Update UI on main thread
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    setCurrentArtworkPalette(currentArtworkPalette, extractedPalette)
                }
            }
        }
    } catch (e: Exception) {
        Log.e("MoviesLibraryScreen", "Error extracting palette", e)
    }
}
