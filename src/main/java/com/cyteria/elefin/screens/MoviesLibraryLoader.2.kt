package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * A null apiService empties every row instead of failing, and empties the library list too when
 * that tab is shown.
 */
suspend fun loadMoviesLibrary(
    apiService: JellyfinApiService?,
    libraryId: String,
    settings: AppSettings,
    continueWatchingMovies: MutableState<List<JellyfinItem>>,
    recentlyReleasedMovies: MutableState<List<JellyfinItem>>,
    recentlyAddedMovies: MutableState<List<JellyfinItem>>,
    topUnwatchedMovies: MutableState<List<JellyfinItem>>,
    recentlyWatchedMovies: MutableState<List<JellyfinItem>>,
    favoriteMovies: MutableState<List<JellyfinItem>>,
    selectedGenre1: MutableState<String?>,
    genreMovies1: MutableState<List<JellyfinItem>>,
    selectedGenre2: MutableState<String?>,
    genreMovies2: MutableState<List<JellyfinItem>>,
    selectedGenre3: MutableState<String?>,
    genreMovies3: MutableState<List<JellyfinItem>>,
    selectedGenre4: MutableState<String?>,
    genreMovies4: MutableState<List<JellyfinItem>>,
    selectedGenre5: MutableState<String?>,
    genreMovies5: MutableState<List<JellyfinItem>>,
    selectedTab: MutableState<String>,
    libraryItems: MutableState<List<JellyfinItem>>,
) {
    // Calls run one after another and each row is set as soon as its call returns. If a call
    // throws, earlier rows keep their new lists and later rows keep their old ones.
    continueWatchingMovies.value = apiService?.getContinueWatchingMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    recentlyReleasedMovies.value = apiService?.getRecentlyReleasedMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    recentlyAddedMovies.value = apiService?.getRecentlyAddedMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    topUnwatchedMovies.value = apiService?.getTopUnwatchedMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    recentlyWatchedMovies.value = apiService?.getRecentlyWatchedMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    favoriteMovies.value = apiService?.getFavoriteMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    // Each genre is read from its state at call time and may be null; it is passed on unchanged.
    genreMovies1.value = apiService?.getMoviesByGenreFromLibrary(libraryId, selectedGenre1.value, settings.rowCardCount) ?: emptyList()
    genreMovies2.value = apiService?.getMoviesByGenreFromLibrary(libraryId, selectedGenre2.value, settings.rowCardCount) ?: emptyList()
    genreMovies3.value = apiService?.getMoviesByGenreFromLibrary(libraryId, selectedGenre3.value, settings.rowCardCount) ?: emptyList()
    genreMovies4.value = apiService?.getMoviesByGenreFromLibrary(libraryId, selectedGenre4.value, settings.rowCardCount) ?: emptyList()
    genreMovies5.value = apiService?.getMoviesByGenreFromLibrary(libraryId, selectedGenre5.value, settings.rowCardCount) ?: emptyList()
    // The full item list is only loaded while the library tab is shown
    if (selectedTab.value == "library") {
        // Unlike the rows, this call has no card limit. On other tabs, the previous list stays as
        // it was.
        libraryItems.value = apiService?.getAllLibraryItems(libraryId) ?: emptyList()
    }
}
