/*
 * Fetches the five home-screen sections in order, then the items of the selected library.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem as JellyfinLibrary
import com.cyteria.elefin.jellyfin.JellyfinRepository

suspend fun loadHomeSections(
    apiService: JellyfinRepository?,
    libraries: List<JellyfinLibrary>,
    selectedLibraryId: MutableState<String?>
) {
    apiService?.fetchContinueWatching()
    apiService?.fetchNextUp()
    apiService?.fetchRecentlyAddedMovies()
    apiService?.fetchRecentlyAddedShows()
    apiService?.fetchRecentlyAddedEpisodes()

    if (selectedLibraryId.value != null) {
        // The library step runs only for a non-null id that matches one of the given libraries,
        // and a null repository fetches nothing at all.
        val library = libraries.find { it.id == selectedLibraryId.value }
        if (library != null) {
            apiService?.fetchLibraryItems(selectedLibraryId.value!!)
        }
    }
}
