/*
 * Gets a library's recently released movies from the API service, with the row size taken from
 * settings.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

suspend fun getRecentlyReleasedMoviesFromLibrary(
    apiService: JellyfinApiService,
    libraryId: String,
    settings: AppSettings
): List<JellyfinItem> {
    // Only rowCardCount is read from settings; being suspend, this must run in a coroutine.
    return apiService.getRecentlyReleasedMoviesFromLibrary(libraryId, settings.rowCardCount)
}
