/*
 * Gets a library's top unwatched movies from the API service, with the row size taken from
 * settings.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

suspend fun getTopUnwatchedMoviesFromLibrary(
    apiService: JellyfinApiService,
    libraryId: String,
    settings: AppSettings
): List<JellyfinItem> {
    // Only rowCardCount is read from settings; nothing is filtered or sorted here.
    return apiService.getTopUnwatchedMoviesFromLibrary(libraryId, settings.rowCardCount)
}
