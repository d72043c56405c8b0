/*
 * Gets a library's recently watched movies from the API service, with the row size taken from
 * settings.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

suspend fun getRecentlyWatchedMoviesFromLibrary(
    apiService: JellyfinApiService,
    libraryId: String,
    settings: AppSettings
): List<JellyfinItem> {
    // Only rowCardCount is read from settings, and the service's list is returned unchanged.
    return apiService.getRecentlyWatchedMoviesFromLibrary(libraryId, settings.rowCardCount)
}
