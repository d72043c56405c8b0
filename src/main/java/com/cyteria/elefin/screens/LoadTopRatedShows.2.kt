package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Load top rated shows for the library row, limited to the configured row card count.
 */
suspend fun loadTopRatedShows(
    apiService: JellyfinApiService,
    libraryId: String,
    settings: AppSettings
): List<JellyfinItem> =
    apiService.getTopRatedShowsFromLibrary(
        libraryId,
        settings.rowCardCount
    )
