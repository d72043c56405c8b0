package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Load recently added shows for the library row, limited to the configured row card count.
 */
suspend fun loadRecentlyAddedShows(
    apiService: JellyfinApiService,
    libraryId: String,
    settings: AppSettings
): List<JellyfinItem> =
    apiService.getRecentlyAddedShowsFromLibrary(
        libraryId,
        settings.rowCardCount
    )
