/*
 * Fetches every Jellyseerr movie category, stores the map in Compose state and picks one movie to
 * highlight. An exception from the fetch is logged, and all three states keep their old values.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyseerr.JellyseerrApiService
import com.cyteria.elefin.jellyseerr.JellyseerrMovie

internal suspend fun loadDiscoverMovies(
    jellyseerrApiService: JellyseerrApiService,
    discoverMoviesByCategory: MutableState<Map<String, List<JellyseerrMovie>>>,
    discoverHighlightedMovie: MutableState<JellyseerrMovie?>,
    instantDiscoverHighlightedMovie: MutableState<JellyseerrMovie?>
) {
    try {
        Log.d("MoviesLibraryScreen", "Fetching Jellyseerr discover movies...")
        
        // Fetch all movie categories
        val categories = jellyseerrApiService.getAllMovieCategories()
        // The map is stored before a highlight is chosen, so categories still appear when no top
        // movie is found.
        setDiscoverMoviesByCategory(discoverMoviesByCategory, categories)
        
        // Pick the top item from the first available category for highlighted movie
        // Priority: Trending > Popular
        val topMovie = categories["\uD83D\uDD25 Trending"]?.firstOrNull()
            ?: categories["Popular"]?.firstOrNull()
        
        // If neither key exists or both lists are empty, topMovie is null and both highlight
        // states keep their previous values.
        topMovie?.let {
            setDiscoverHighlightedMovie(discoverHighlightedMovie, it)
            // The same movie goes into both highlight states.
            setInstantDiscoverHighlightedMovie(instantDiscoverHighlightedMovie, it)
        }
        
        // This counts map entries, including categories whose lists are empty.
        Log.d("MoviesLibraryScreen", "Loaded ${categories.size} discover movie categories")
        
    } catch (e: Exception) {
        Log.e("MoviesLibraryScreen", "Error loading Jellyseerr discover movies", e)
    }
}
