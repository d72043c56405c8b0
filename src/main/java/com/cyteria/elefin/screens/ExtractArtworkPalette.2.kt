package com.cyteria.elefin.screens

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import androidx.compose.runtime.MutableState
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.cyteria.elefin.ui.ArtworkPalette
import com.cyteria.elefin.ui.PlexPaletteExtractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun extractArtworkPalette(
    context: Context,
    imageUrl: String,
    currentArtworkPalette: MutableState<ArtworkPalette?>
) {
    try {
        val imageLoader = ImageLoader(context)
        // Hardware bitmaps are turned off so the decoded pixels can be read for palette
        // extraction.
        val request = ImageRequest.Builder(context)
            .data(imageUrl)
            .allowHardware(false)
            .build()

        val result = imageLoader.execute(request)
        if (result is SuccessResult) {
            val drawable = result.drawable
            // Results that are not a BitmapDrawable give no bitmap, and the current palette is
            // left unchanged.
            val bitmap = (drawable as? BitmapDrawable)?.bitmap

            bitmap?.let {
                val palette = PlexPaletteExtractor.extract(context, it)

                // The palette is handed to the UI state on the main thread
                withContext(Dispatchers.Main) {
                    currentArtworkPalette.value = palette
                }
            }
        }
    } catch (e: Exception) {
        // Any load or extraction failure is only logged, and the previous palette stays in place.
        Log.e("TvShowsLibraryScreen", "Error extracting palette", e)
    }
}
