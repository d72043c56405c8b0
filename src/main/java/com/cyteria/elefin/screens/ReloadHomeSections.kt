/*
 * Runs the same fetch sequence as loadHomeSections: the five home sections, then the items of the
 * selected library.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem as JellyfinLibrary
import com.cyteria.elefin.jellyfin.JellyfinRepository

suspend fun reloadHomeSections(
    apiService: JellyfinRepository?,
    libraries: List<JellyfinLibrary>,
    selectedLibraryId: MutableState<String?>
) {
    // Trigger re-fetch by calling the same functions
    apiService?.fetchContinueWatching()
    apiService?.fetchNextUp()
    apiService?.fetchRecentlyAddedMovies()
    apiService?.fetchRecentlyAddedShows()
    apiService?.fetchRecentlyAddedEpisodes()

    if (selectedLibraryId.value != null) {
        // The found library is only a membership check; its id is what gets fetched, so an id
        // missing from libraries skips the item fetch.
        val library = libraries.find { it.id == selectedLibraryId.value }
        if (library != null) {
            apiService?.fetchLibraryItems(selectedLibraryId.value!!)
        }
    }
}
