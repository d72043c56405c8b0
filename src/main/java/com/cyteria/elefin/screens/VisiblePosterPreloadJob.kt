/*
 * Schedules poster requests for items just past the visible part of a six-column library grid,
 * using the list's first visible row to choose the start. Like the first-posters preload, it
 * returns early when preloading is off, there is no API service or the list is empty. It builds
 * the same sized, header-bearing Coil requests, with caching controlled by one flag.
 */
package com.cyteria.elefin.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

internal class VisiblePosterPreloadJob(
    private val preloadLibraryImages: Boolean,
    private val apiService: JellyfinApiService?,
    private val items: List<JellyfinItem>,
    private val libraryLazyListState: LazyListState,
    private val reducePosterResolution: Boolean,
    private val context: Context,
    private val cacheLibraryImages: Boolean,
    private val imageLoader: ImageLoader
) {
    suspend fun preload() {
        if (!preloadLibraryImages) return
        if (apiService == null || items.isEmpty()) return

        val gridColumns = 6
        val currentScrollIndex = libraryLazyListState.firstVisibleItemIndex
        // Converts a row position into an item index five rows further on: a first visible row of
        // 2 gives (2 + 5) * 6 = 42.
        val visibleStartIndex = (currentScrollIndex + 5) * gridColumns
        val priorityAheadCount = 30
        // Takes up to 30 items from that start, clipped to the list end: with 50 items and a start
        // of 42, the range is 42 until 50.
        val preloadEndIndex = minOf(visibleStartIndex + priorityAheadCount, items.size)

        // A start at or beyond the list end means there is nothing ahead to load, and it would
        // make the subList range invalid.
        if (visibleStartIndex >= items.size || preloadEndIndex <= visibleStartIndex) return

        val itemsToPreload = items.subList(visibleStartIndex, preloadEndIndex)
        val preloadWidth = if (reducePosterResolution) 300 else 400
        val preloadHeight = if (reducePosterResolution) 450 else 600
        val preloadQuality = if (reducePosterResolution) 80 else 85

        for (item in itemsToPreload) {
            val imageUrl = if (reducePosterResolution) {
                apiService.getImageUrl(itemId = item.id, imageType = "Primary", imageTag = null, maxWidth = preloadWidth, maxHeight = preloadHeight, quality = preloadQuality)
            } else {
                apiService.getImageUrl(itemId = item.id, imageType = "Primary", imageTag = null, maxWidth = preloadWidth, maxHeight = preloadHeight, quality = preloadQuality)
            }
            
            // Empty URLs are skipped, and errors while building a request are swallowed so that
            // the other items are still queued.
            if (imageUrl.isNotEmpty()) {
                try {
                    val request = ImageRequest.Builder(context)
                        .data(imageUrl)
                        .headers(apiService.getImageRequestHeaders())
                        .size(300)
                        .memoryCachePolicy(if (cacheLibraryImages) CachePolicy.ENABLED else CachePolicy.DISABLED)
                        .diskCachePolicy(if (cacheLibraryImages) CachePolicy.ENABLED else CachePolicy.DISABLED)
                        .build()
                    imageLoader.enqueue(request)
                } catch (_: Exception) {}
            }
        }
    }
}
