/*
 * Fetches a library's recently watched movies for a row, with settings.rowCardCount passed as the
 * item limit.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

suspend fun loadRecentlyWatchedMovies(
    service: JellyfinApiService?,
    libraryId: String,
    settings: AppSettings
): List<JellyfinItem> {
    // A null service and a null reply from the service are both turned into an empty list.
    if (service == null) return emptyList()
    return service.getRecentlyWatchedMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
}
