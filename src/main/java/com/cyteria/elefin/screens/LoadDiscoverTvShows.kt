/*
 * Fetches Jellyseerr TV discover categories, publishes them into Compose state, then picks one
 * show to highlight and writes it to both the instant and the regular highlight states. If
 * fetching throws, the error is logged and every state keeps its old value.
 */
package com.cyteria.elefin.screens

import android.util.Log

import androidx.compose.runtime.MutableState

import com.cyteria.elefin.jellyseerr.JellyseerrApiService
import com.cyteria.elefin.jellyseerr.JellyseerrTvShow

internal suspend fun loadDiscoverTvShows(
    jellyseerrApiService: JellyseerrApiService,
    discoverTvShowsByCategory: MutableState<Map<String, List<JellyseerrTvShow>>>,
    discoverHighlightedShow: MutableState<JellyseerrTvShow?>,
    instantDiscoverHighlightedShow: MutableState<JellyseerrTvShow?>,
) {
    try {
        Log.d("TvShowsLibraryScreen", "Fetching Jellyseerr discover TV shows...")
        val categories = jellyseerrApiService.getAllTvCategories()
        discoverTvShowsByCategory.value = categories

        // Highlight the first trending show, falling back to the first popular one
        val highlightedShow =
            categories["🔥 Trending"]?.firstOrNull() ?: categories["Popular"]?.firstOrNull()
        highlightedShow?.let {
            discoverHighlightedShow.value = it
            instantDiscoverHighlightedShow.value = it
        }
        Log.d("TvShowsLibraryScreen", "Loaded ${categories.size} discover TV show categories")
    } catch (e: Exception) {
        Log.e("TvShowsLibraryScreen", "Error loading Jellyseerr discover TV shows", e)
    }
}
