/*
 * Fills the TV library screen's rows by passing every genre name and state holder, unchanged and
 * by name, to loadTvShowsLibrary. Because it returns Unit, the loaded lists reach the caller only
 * through the MutableState holders it passes in, so the caller must keep those holders and read
 * the rows from them.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.coroutineScope

// Loads all TV show library rows within a single coroutine scope
suspend fun loadLibraryRows(
    apiService: JellyfinApiService,
    libraryId: String,
    settings: AppSettings,
    genre1: String,
    genre2: String,
    genre3: String,
    genre4: String,
    genre5: String,
    continueWatchingEpisodes: MutableState<List<JellyfinItem>>,
    recentlyReleasedEpisodes: MutableState<List<JellyfinItem>>,
    recentlyAddedShows: MutableState<List<JellyfinItem>>,
    startWatchingShows: MutableState<List<JellyfinItem>>,
    topRatedShows: MutableState<List<JellyfinItem>>,
    genreShows1: MutableState<List<JellyfinItem>>,
    genreShows2: MutableState<List<JellyfinItem>>,
    genreShows3: MutableState<List<JellyfinItem>>,
    genreShows4: MutableState<List<JellyfinItem>>,
    genreShows5: MutableState<List<JellyfinItem>>,
    libraryItems: MutableState<List<JellyfinItem>>
): Unit = coroutineScope {
    // Running inside coroutineScope means this call returns only after every coroutine started in
    // that scope has finished. If one of them fails, the rest are cancelled and the exception is
    // rethrown to the caller.
    loadTvShowsLibrary(
        apiService = apiService,
        libraryId = libraryId,
        settings = settings,
        genre1 = genre1,
        genre2 = genre2,
        genre3 = genre3,
        genre4 = genre4,
        genre5 = genre5,
        continueWatchingEpisodes = continueWatchingEpisodes,
        recentlyReleasedEpisodes = recentlyReleasedEpisodes,
        recentlyAddedShows = recentlyAddedShows,
        startWatchingShows = startWatchingShows,
        topRatedShows = topRatedShows,
        genreShows1 = genreShows1,
        genreShows2 = genreShows2,
        genreShows3 = genreShows3,
        genreShows4 = genreShows4,
        genreShows5 = genreShows5,
        libraryItems = libraryItems,
    )
}
