/*
 * Reloads the movies library screen on a manual refresh. It warms a library cache, picks five
 * genres, publishes them to the selected-genre states, then fills each row's state through
 * loadMoviesLibrary on the IO dispatcher. Genre choice must come before loading, because the same
 * five strings drive both the genre headers and the per-genre queries. Any exception is logged
 * rather than thrown, and isRefreshing is cleared whatever the outcome.
 */
package com.cyteria.elefin.screens

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal suspend fun refreshMovies(
    movieGenres: List<String>,
    context: Context,
    availableGenres: MutableState<List<String>>,
    selectedGenre1: MutableState<String>,
    selectedGenre2: MutableState<String>,
    selectedGenre3: MutableState<String>,
    selectedGenre4: MutableState<String>,
    selectedGenre5: MutableState<String>,
    apiService: JellyfinApiService,
    libraryId: String,
    settings: AppSettings,
    continueWatchingMovies: MutableState<List<JellyfinItem>>,
    recentlyReleasedMovies: MutableState<List<JellyfinItem>>,
    recentlyAddedMovies: MutableState<List<JellyfinItem>>,
    topUnwatchedMovies: MutableState<List<JellyfinItem>>,
    recentlyWatchedMovies: MutableState<List<JellyfinItem>>,
    favoriteMovies: MutableState<List<JellyfinItem>>,
    genreMovies1: MutableState<List<JellyfinItem>>,
    genreMovies2: MutableState<List<JellyfinItem>>,
    genreMovies3: MutableState<List<JellyfinItem>>,
    genreMovies4: MutableState<List<JellyfinItem>>,
    genreMovies5: MutableState<List<JellyfinItem>>,
    libraryItems: MutableState<List<JellyfinItem>>,
    isRefreshing: MutableState<Boolean>
) {
    try {
        // The cache preload finishes on the IO dispatcher before any genre is chosen.
        withContext(Dispatchers.IO) { preloadLibraryCache(context) }
        // Genres found in the library that are also known movie genres come first. For example,
        // available [Action, Drama, Anime] with movieGenres [Action, Drama, Comedy] gives Action
        // and Drama in random order, so slots three to five fall back below.
        val shuffledGenres = if (availableGenres.value.isEmpty()) {
            movieGenres.shuffled().take(5)
        } else {
            val filtered = availableGenres.value.filter { it in movieGenres }.shuffled().take(5)
            // When nothing overlaps, the library's own genre list is used instead.
            if (filtered.isEmpty()) {
                availableGenres.value.shuffled().take(5)
            } else {
                filtered
            }
        }
        // Empty slots get a random movie genre, which may repeat one already chosen. random()
        // throws on an empty movieGenres, and the catch below logs that.
        val genre1 = shuffledGenres.getOrNull(0) ?: movieGenres.random()
        val genre2 = shuffledGenres.getOrNull(1) ?: movieGenres.random()
        val genre3 = shuffledGenres.getOrNull(2) ?: movieGenres.random()
        val genre4 = shuffledGenres.getOrNull(3) ?: movieGenres.random()
        val genre5 = shuffledGenres.getOrNull(4) ?: movieGenres.random()
        // The states are set before loading, so the headers show the new genres while their rows
        // load.
        selectedGenre1.value = genre1
        selectedGenre2.value = genre2
        selectedGenre3.value = genre3
        selectedGenre4.value = genre4
        selectedGenre5.value = genre5
        withContext(Dispatchers.IO) {
            // coroutineScope suspends until any child work started inside it completes, so the
            // completion log runs only after loading ends.
            coroutineScope {
                loadMoviesLibrary(
                    apiService,
                    libraryId,
                    settings,
                    genre1,
                    genre2,
                    genre3,
                    genre4,
                    genre5,
                    continueWatchingMovies,
                    recentlyReleasedMovies,
                    recentlyAddedMovies,
                    topUnwatchedMovies,
                    recentlyWatchedMovies,
                    favoriteMovies,
                    genreMovies1,
                    genreMovies2,
                    genreMovies3,
                    genreMovies4,
                    genreMovies5,
                    libraryItems
                )
            }
        }
        Log.d("MoviesLibraryScreen", "Manual refresh completed")
    } catch (e: Exception) {
        Log.e("MoviesLibraryScreen", "Manual refresh error", e)
    } finally {
        isRefreshing.value = false
    }
}
