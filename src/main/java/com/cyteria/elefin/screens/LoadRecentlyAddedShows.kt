/*
 * Fetches one library's recently added shows, up to the row card count set in settings.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

// ===== Helper Functions for Data Loading =====

// LOAD HELPERS - Recently Added
suspend fun loadRecentlyAddedShows(
    apiService: JellyfinApiService?,
    libraryId: String,
    settings: AppSettings
): List<JellyfinItem> {
    // A null service or a null result gives an empty row rather than an error.
    return apiService?.getRecentlyAddedShowsFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
}
