package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/** Loads the shows of the second genre row, or an empty list. */
suspend fun genre2Deferred(
    apiService: JellyfinApiService?,
    libraryId: String?,
    genre: String,
    settings: AppSettings
): List<JellyfinItem> {
    val api = apiService ?: return emptyList()
    // rowCardCount is read on every call, so a changed setting applies to the next load.
    return api.getShowsByGenreFromLibrary(libraryId, genre, settings.rowCardCount) ?: emptyList()
}
