/*
 * Fills the movie library screen's rows by asking the repository's API service for each row in
 * turn and writing each result into the caller's Compose state. The calls run one after another
 * inside this suspending function, and each state is set as soon as its own request returns, so
 * rows can appear one at a time. Every row request is capped at settings.rowCardCount items, and a
 * null repository or apiService yields an empty list for every row. The full item list is
 * requested only while the selected tab is "library".
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyfin.JellyfinRepository

suspend fun loadMoviesLibraryRows(
    repository: JellyfinRepository?,
    libraryId: String,
    settings: AppSettings,
    continueWatchingMovies: MutableState<List<JellyfinItem>>,
    recentlyReleasedMovies: MutableState<List<JellyfinItem>>,
    recentlyAddedMovies: MutableState<List<JellyfinItem>>,
    topUnwatchedMovies: MutableState<List<JellyfinItem>>,
    recentlyWatchedMovies: MutableState<List<JellyfinItem>>,
    favoriteMovies: MutableState<List<JellyfinItem>>,
    selectedGenre1: MutableState<String>,
    genreMovies1: MutableState<List<JellyfinItem>>,
    selectedGenre2: MutableState<String>,
    genreMovies2: MutableState<List<JellyfinItem>>,
    selectedGenre3: MutableState<String>,
    genreMovies3: MutableState<List<JellyfinItem>>,
    selectedGenre4: MutableState<String>,
    genreMovies4: MutableState<List<JellyfinItem>>,
    selectedGenre5: MutableState<String>,
    genreMovies5: MutableState<List<JellyfinItem>>,
    selectedTab: MutableState<String>,
    libraryItems: MutableState<List<JellyfinItem>>
) {
    // If this or any later call throws, the rows after it are not assigned and keep whatever
    // values they held before.
    val continueWatching = repository?.apiService?.getContinueWatchingMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    continueWatchingMovies.value = continueWatching

    val releasedMovies = repository?.apiService?.getRecentlyReleasedMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    recentlyReleasedMovies.value = releasedMovies

    val addedMovies = repository?.apiService?.getRecentlyAddedMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    recentlyAddedMovies.value = addedMovies

    val topMovies = repository?.apiService?.getTopUnwatchedMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    topUnwatchedMovies.value = topMovies

    val watchedMovies = repository?.apiService?.getRecentlyWatchedMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    recentlyWatchedMovies.value = watchedMovies

    val favMovies = repository?.apiService?.getFavoriteMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    favoriteMovies.value = favMovies

    // The genre is read from selectedGenre1 at call time, so changing it later needs another call
    // of this function to refresh the row; the same holds for genres 2 to 5.
    val genreMovies1List = repository?.apiService?.getMoviesByGenreFromLibrary(libraryId, selectedGenre1.value, settings.rowCardCount) ?: emptyList()
    genreMovies1.value = genreMovies1List

    val genreMovies2List = repository?.apiService?.getMoviesByGenreFromLibrary(libraryId, selectedGenre2.value, settings.rowCardCount) ?: emptyList()
    genreMovies2.value = genreMovies2List

    val genreMovies3List = repository?.apiService?.getMoviesByGenreFromLibrary(libraryId, selectedGenre3.value, settings.rowCardCount) ?: emptyList()
    genreMovies3.value = genreMovies3List

    val genreMovies4List = repository?.apiService?.getMoviesByGenreFromLibrary(libraryId, selectedGenre4.value, settings.rowCardCount) ?: emptyList()
    genreMovies4.value = genreMovies4List

    val genreMovies5List = repository?.apiService?.getMoviesByGenreFromLibrary(libraryId, selectedGenre5.value, settings.rowCardCount) ?: emptyList()
    genreMovies5.value = genreMovies5List

    // On any other tab, libraryItems is left untouched rather than cleared, and the full list is
    // fetched with no rowCardCount limit.
    if (selectedTab.value == "library") {
        val allMovies = repository?.apiService?.getAllLibraryItems(libraryId) ?: emptyList()
        libraryItems.value = allMovies
    }
}
