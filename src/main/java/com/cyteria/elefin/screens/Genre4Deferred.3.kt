package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/** Loads the shows of the fourth genre row, or an empty list. */
suspend fun genre4Deferred(
    apiService: JellyfinApiService?,
    libraryId: String?,
    genre: String,
    settings: AppSettings
): List<JellyfinItem> {
    // Returning early on a missing service gives an empty row without any request.
    val api = apiService ?: return emptyList()
    return api.getShowsByGenreFromLibrary(libraryId, genre, settings.rowCardCount) ?: emptyList()
}
