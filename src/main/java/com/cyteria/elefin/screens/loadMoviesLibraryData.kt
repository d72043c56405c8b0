/*
 * Loads every row of a movie library screen: it starts twelve fetches as async jobs in the given
 * scope, then awaits each one and stores its list in the matching MutableState. The caller owns
 * these states and reads them, so this function returns nothing. The jobs are children of the
 * passed scope, not of the calling coroutine, so their lifetime follows that scope.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Each genreN string feeds only genreMoviesN. Passing the same genre twice runs two identical
 * fetches.
 */
suspend fun loadMoviesLibraryData(
    scope: CoroutineScope,
    apiService: JellyfinApiService,
    libraryId: String,
    settings: AppSettings,
    genre1: String,
    genre2: String,
    genre3: String,
    genre4: String,
    genre5: String,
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
    libraryItems: MutableState<List<JellyfinItem>>
) {
    // All rows are fetched in parallel, then published in a fixed order
    val continueWatchingDeferred = scope.async { continueWatchingDeferred(apiService, libraryId, settings) }
    val recentlyReleasedDeferred = scope.async { getRecentlyReleasedMoviesFromLibrary(apiService, libraryId, settings) }
    val recentlyAddedDeferred = scope.async { getRecentlyAddedMoviesFromLibrary(apiService, libraryId, settings) }
    val topUnwatchedDeferred = scope.async { getTopUnwatchedMoviesFromLibrary(apiService, libraryId, settings) }
    val recentlyWatchedDeferred = scope.async { getRecentlyWatchedMoviesFromLibrary(apiService, libraryId, settings) }
    val favoritesDeferred = scope.async { favoritesDeferred(apiService, libraryId, settings) }
    // The five genre rows share one loader and differ only in the genre string passed.
    val genre1Deferred = scope.async { loadGenreMovies(apiService, libraryId, genre1, settings) }
    val genre2Deferred = scope.async { loadGenreMovies(apiService, libraryId, genre2, settings) }
    val genre3Deferred = scope.async { loadGenreMovies(apiService, libraryId, genre3, settings) }
    val genre4Deferred = scope.async { loadGenreMovies(apiService, libraryId, genre4, settings) }
    val genre5Deferred = scope.async { loadGenreMovies(apiService, libraryId, genre5, settings) }
    // The full item list is fetched without settings, unlike every other row here.
    val libraryDeferred = scope.async { getAllLibraryItems(apiService, libraryId) }

    // The awaits run in order, so a slow early row holds back later states even if their data is
    // ready. If an await throws, the states after it keep their previous values.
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
    // Library items are published last, after all twelve results have been awaited in turn.
    libraryItems.value = libraryDeferred.await()
}
