/*
 * Gets a library's recently added movies from the API service, with the row size taken from
 * settings.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

suspend fun getRecentlyAddedMoviesFromLibrary(
    apiService: JellyfinApiService,
    libraryId: String,
    settings: AppSettings
): List<JellyfinItem> {
    // Only rowCardCount is read from settings, and the service's list is returned unchanged.
    return apiService.getRecentlyAddedMoviesFromLibrary(libraryId, settings.rowCardCount)
}
