/*
 * Loads the rows of a movies library screen into Compose state holders. Twelve fetches start at
 * once as async children of the caller's scope, and each result is written into its matching
 * MutableState as it is awaited. The caller owns both the scope and the state objects, and this
 * function writes only to those states.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * The five genre strings map one to one onto genreMovies1 through genreMovies5, so swapping two
 * arguments swaps which row shows which genre. Because this is a CoroutineScope extension, every
 * async job is a child of the receiver, and cancelling that scope cancels all pending requests.
 */
suspend fun CoroutineScope.loadMoviesLibrary(
    apiService: JellyfinApiService,
    libraryId: String,
    settings: AppSettings,
    genre1: String,
    genre2: String,
    genre3: String,
    genre4: String,
    genre5: String,
    continueWatchingMovies: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    recentlyReleasedMovies: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    recentlyAddedMovies: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    topUnwatchedMovies: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    recentlyWatchedMovies: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    favoriteMovies: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    genreMovies1: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    genreMovies2: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    genreMovies3: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    genreMovies4: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    genreMovies5: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    libraryItems: androidx.compose.runtime.MutableState<List<JellyfinItem>>
) {
    // All rows are requested in parallel, then applied in a fixed order
    val continueWatchingDeferred = async { continueWatchingDeferred(apiService, libraryId, settings) }
    val recentlyReleasedDeferred = async { loadRecentlyReleasedMovies(apiService, libraryId, settings) }
    val recentlyAddedDeferred = async { loadRecentlyAddedMovies(apiService, libraryId, settings) }
    val topUnwatchedDeferred = async { loadTopUnwatchedMovies(apiService, libraryId, settings) }
    val recentlyWatchedDeferred = async { loadRecentlyWatchedMovies(apiService, libraryId, settings) }
    val favoritesDeferred = async { favoritesDeferred(apiService, libraryId, settings) }
    // Each genre row runs the same loader with a different genre value, so five genres cost five
    // separate requests.
    val genre1Deferred = async { loadGenreMovies(apiService, libraryId, genre1, settings) }
    val genre2Deferred = async { loadGenreMovies(apiService, libraryId, genre2, settings) }
    val genre3Deferred = async { loadGenreMovies(apiService, libraryId, genre3, settings) }
    val genre4Deferred = async { loadGenreMovies(apiService, libraryId, genre4, settings) }
    val genre5Deferred = async { loadGenreMovies(apiService, libraryId, genre5, settings) }
    // Unlike the rows above, the full library listing is loaded without the settings.
    val libraryDeferred = async { loadLibraryItems(apiService, libraryId) }

    // Each await suspends until its own row is ready, so a slow early row delays writing later
    // rows even when they have already finished. If an await throws, rows assigned before it keep
    // their new values and the rest stay unchanged.
    continueWatchingMovies.value = continueWatchingDeferred.await()
    recentlyReleasedMovies.value = recentlyReleasedDeferred.await()
    recentlyAddedMovies.value = recentlyAddedDeferred.await()
    topUnwatchedMovies.value = topUnwatchedDeferred.await()
    recentlyWatchedMovies.value = recentlyWatchedDeferred.await()
    favoriteMovies.value = favoritesDeferred.await()
    genreMovies1.value = genre1Deferred.await()
    genreMovies2.value = genre2Deferred.await()
    genreMovies3.value = genre3Deferred.await()
    genreMovies4.value = genre4Deferred.await()
    genreMovies5.value = genre5Deferred.await()

    // The full library list is written last, after every row state has been set.
    libraryItems.value = libraryDeferred.await()
}
