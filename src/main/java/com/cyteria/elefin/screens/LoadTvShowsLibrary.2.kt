package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Starts all row requests in parallel, then publishes each result in order as it completes.
internal suspend fun CoroutineScope.loadTvShowsLibrary(
    apiService: JellyfinApiService,
    libraryId: String,
    settings: AppSettings,
    genre1: String,
    genre2: String,
    genre3: String,
    genre4: String,
    genre5: String,
    continueWatchingState: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    recentlyReleasedState: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    recentlyAddedState: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    startWatchingState: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    topRatedState: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    genreShows1State: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    genreShows2State: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    genreShows3State: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    genreShows4State: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    genreShows5State: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    libraryItemsState: androidx.compose.runtime.MutableState<List<JellyfinItem>>
) {
    // Every request is started before the first await so they run concurrently. Awaiting inside
    // each line would run them one after another.
    val continueWatchingDeferred = async { fetchContinueWatching(apiService, libraryId, settings) }
    val recentlyReleasedDeferred = async { fetchRecentlyReleased(apiService, libraryId, settings) }
    val recentlyAddedDeferred = async { fetchRecentlyAdded(apiService, libraryId, settings) }
    val startWatchingDeferred = async { fetchStartWatching(apiService, libraryId, settings) }
    val topRatedDeferred = async { fetchTopRated(apiService, libraryId, settings) }
    val genreShows1Deferred = async { fetchGenre1Shows(apiService, libraryId, genre1, settings) }
    val genreShows2Deferred = async { fetchGenre2Shows(apiService, libraryId, genre2, settings) }
    val genreShows3Deferred = async { fetchGenre3Shows(apiService, libraryId, genre3, settings) }
    val genreShows4Deferred = async { fetchGenre4Shows(apiService, libraryId, genre4, settings) }
    val genreShows5Deferred = async { fetchGenre5Shows(apiService, libraryId, genre5, settings) }
    val libraryDeferred = async { fetchLibraryItems(apiService, libraryId) }

    // Results are awaited in this fixed order, so a row is published only after every row above it
    // has finished. A slow row holds back later rows even when they are already done. If an await
    // rethrows a failure, the states after it keep their previous values.
    continueWatchingState.value = continueWatchingDeferred.await()
    recentlyReleasedState.value = recentlyReleasedDeferred.await()
    recentlyAddedState.value = recentlyAddedDeferred.await()
    startWatchingState.value = startWatchingDeferred.await()
    topRatedState.value = topRatedDeferred.await()
    genreShows1State.value = genreShows1Deferred.await()
    genreShows2State.value = genreShows2Deferred.await()
    genreShows3State.value = genreShows3Deferred.await()
    genreShows4State.value = genreShows4Deferred.await()
    genreShows5State.value = genreShows5Deferred.await()
    // Only items whose type is exactly "Series" reach the library grid. Every other item type is
    // dropped here, after fetching.
    libraryItemsState.value = libraryDeferred.await().filter { it.type == "Series" }
}
