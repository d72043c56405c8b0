package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Requests run one after another in the caller's coroutine, so each row updates as soon as its own
 * call returns.
 */
suspend fun loadTvShowsLibrary(
    apiService: JellyfinApiService?,
    libraryId: String,
    settings: AppSettings,
    continueWatchingEpisodes: MutableState<List<JellyfinItem>>,
    recentlyReleasedEpisodes: MutableState<List<JellyfinItem>>,
    recentlyAddedShows: MutableState<List<JellyfinItem>>,
    startWatchingShows: MutableState<List<JellyfinItem>>,
    topRatedShows: MutableState<List<JellyfinItem>>,
    selectedGenre1: MutableState<String>,
    genreShows1: MutableState<List<JellyfinItem>>,
    selectedGenre2: MutableState<String>,
    genreShows2: MutableState<List<JellyfinItem>>,
    selectedGenre3: MutableState<String>,
    genreShows3: MutableState<List<JellyfinItem>>,
    selectedGenre4: MutableState<String>,
    genreShows4: MutableState<List<JellyfinItem>>,
    selectedGenre5: MutableState<String>,
    genreShows5: MutableState<List<JellyfinItem>>,
    selectedTab: MutableState<String>,
    libraryItems: MutableState<List<JellyfinItem>>
) {
    // A null apiService sets every row to an empty list rather than keeping the old results.
    continueWatchingEpisodes.value = apiService?.getContinueWatchingEpisodesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    recentlyReleasedEpisodes.value = apiService?.getRecentlyReleasedEpisodesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    recentlyAddedShows.value = apiService?.getRecentlyAddedShowsFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    startWatchingShows.value = apiService?.getRandomUnwatchedShowsFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    topRatedShows.value = apiService?.getTopRatedShowsFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()

    // Each genre row reads its selected genre once, at call time, so a later change to the
    // selection is not picked up by this load.
    genreShows1.value = apiService?.getShowsByGenreFromLibrary(libraryId, selectedGenre1.value, settings.rowCardCount) ?: emptyList()
    genreShows2.value = apiService?.getShowsByGenreFromLibrary(libraryId, selectedGenre2.value, settings.rowCardCount) ?: emptyList()
    genreShows3.value = apiService?.getShowsByGenreFromLibrary(libraryId, selectedGenre3.value, settings.rowCardCount) ?: emptyList()
    genreShows4.value = apiService?.getShowsByGenreFromLibrary(libraryId, selectedGenre4.value, settings.rowCardCount) ?: emptyList()
    genreShows5.value = apiService?.getShowsByGenreFromLibrary(libraryId, selectedGenre5.value, settings.rowCardCount) ?: emptyList()

    // libraryItems is fetched only when the tab is "library". Otherwise it keeps its previous
    // value, unlike the rows above, which are always overwritten.
    if (selectedTab.value == "library") {
        libraryItems.value = apiService?.getAllLibraryItems(libraryId) ?: emptyList()
    }
}
