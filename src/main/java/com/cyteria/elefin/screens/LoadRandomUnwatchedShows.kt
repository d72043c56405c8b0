package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Load random unwatched shows for the library row, limited to the configured row card count.
 */
suspend fun loadRandomUnwatchedShows(
    apiService: JellyfinApiService,
    libraryId: String,
    settings: AppSettings
): List<JellyfinItem> =
    apiService.getRandomUnwatchedShowsFromLibrary(
        libraryId,
        settings.rowCardCount
    )
