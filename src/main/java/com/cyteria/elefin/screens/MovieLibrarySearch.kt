/*
 * Matches a Jellyseerr movie to a Jellyfin library item, then either opens it through the click
 * callback or sets it as the movie to request. Lookup goes in order: the Jellyfin id from the
 * movie's media info, then a TMDB id search, then a title and year search.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyseerr.JellyseerrMovie

internal suspend fun searchMovieInLibrary(
    movie: com.cyteria.elefin.jellyseerr.JellyseerrMovie,
    apiService: JellyfinApiService?,
    onItemClick: (JellyfinItem, Long) -> Unit,
    movieToRequest: MutableState<JellyseerrMovie?>
) {
    Log.d("MoviesLibraryScreen", "Searching for movie: ${movie.title} (ID: ${movie.id})")

    // First try using Jellyseerr mediaInfo if available
    val jellyfinItem = movie.mediaInfo?.jellyfinId?.let { jellyfinId ->
        apiService?.getItemDetails(jellyfinId)
    }

    if (jellyfinItem != null) {
        Log.d("MoviesLibraryScreen", "Found movie in library via Jellyseerr: ${jellyfinItem.name}")
        onItemClick(jellyfinItem, 0L)

    } else {
        // Fallback: search Jellyfin directly by TMDB id, then by title and release year
        val searchedItem = apiService?.findItemByTmdbId(movie.id, "Movie")
            ?: apiService?.findItemByTitle(movie.title.orEmpty(), movie.releaseDate?.take(4), "Movie")

        if (searchedItem != null) {
            Log.d("MoviesLibraryScreen", "Found movie in library: ${searchedItem.name} (ID: ${searchedItem.id})")
            onItemClick(searchedItem, 0L)
        } else {
            Log.d("MoviesLibraryScreen", "Movie not found in library, showing request screen: ${movie.title}")
            // Show request screen
            movieToRequest.value = movie
        }
    }
}
