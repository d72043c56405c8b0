/*
 * Enqueues Coil requests for the first posters in a library list so they are ready before the user
 * reaches them. It does nothing when preloading is off, the API service is null or the list is
 * empty. The cache flag decides whether the results are kept in the memory and disk caches.
 */
package com.cyteria.elefin.screens

import android.content.Context
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

internal class PosterPreloadJob(
    private val preloadLibraryImages: Boolean,
    private val apiService: JellyfinApiService?,
    private val items: List<JellyfinItem>,
    private val reducePosterResolution: Boolean,
    private val context: Context,
    private val cacheLibraryImages: Boolean,
    private val imageLoader: ImageLoader
) {
    suspend fun preload() {
        if (!preloadLibraryImages) return
        val api = apiService ?: return
        if (items.isEmpty()) return

        // Limits the work to the first 36 items: a list of 10 preloads all 10, and a list of 100
        // preloads 36.
        val priorityCount = minOf(36, items.size)
        val priorityItems = items.take(priorityCount)
        
        // Reduced mode asks the server for 300x450 at quality 80, and normal mode asks for 400x600
        // at quality 85.
        val preloadWidth = if (reducePosterResolution) 300 else 400
        val preloadHeight = if (reducePosterResolution) 450 else 600
        val preloadQuality = if (reducePosterResolution) 80 else 85

        for (item in priorityItems) {
            val imageUrl = if (reducePosterResolution) {
                api.getImageUrl(itemId = item.id, imageType = "Primary", imageTag = null, maxWidth = preloadWidth, maxHeight = preloadHeight, quality = preloadQuality)
            } else {
                api.getImageUrl(itemId = item.id, imageType = "Primary", imageTag = null, maxWidth = preloadWidth, maxHeight = preloadHeight, quality = preloadQuality)
            }
            
            // Items whose URL comes back empty are skipped.
            if (imageUrl.isNotEmpty()) {
                try {
                    val request = ImageRequest.Builder(context)
                        .data(imageUrl)
                        .headers(api.getImageRequestHeaders())
                        .size(300)
                        .memoryCachePolicy(if (cacheLibraryImages) CachePolicy.ENABLED else CachePolicy.DISABLED)
                        .diskCachePolicy(if (cacheLibraryImages) CachePolicy.ENABLED else CachePolicy.DISABLED)
                        .build()
                    // Enqueue returns at once, so the loop only schedules work. A failure while
                    // building one request is swallowed so that the remaining items still get
                    // queued.
                    imageLoader.enqueue(request)
                } catch (_: Exception) {}
            }
        }
    }
}
