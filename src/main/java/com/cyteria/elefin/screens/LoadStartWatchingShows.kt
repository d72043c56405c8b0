/*
 * Fetches random unwatched shows from one library, up to the row card count set in settings.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

// LOAD HELPERS - Start Watching (random unwatched shows)
suspend fun loadStartWatchingShows(
    apiService: JellyfinApiService?,
    libraryId: String,
    settings: AppSettings
): List<JellyfinItem> {
    // With no service, no request is made and the row is empty.
    return apiService?.getRandomUnwatchedShowsFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
}
