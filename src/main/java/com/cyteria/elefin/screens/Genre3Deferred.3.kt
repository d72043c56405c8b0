package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/** Loads the shows of the third genre row, or an empty list. */
suspend fun genre3Deferred(
    apiService: JellyfinApiService?,
    libraryId: String?,
    genre: String,
    settings: AppSettings
): List<JellyfinItem> {
    val api = apiService ?: return emptyList()
    // A null result is turned into an empty list, so this never returns null.
    return api.getShowsByGenreFromLibrary(libraryId, genre, settings.rowCardCount) ?: emptyList()
}
