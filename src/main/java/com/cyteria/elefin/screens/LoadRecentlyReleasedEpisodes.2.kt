package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Load recently released episodes for the library row, limited to the configured row card count.
 */
suspend fun loadRecentlyReleasedEpisodes(
    apiService: JellyfinApiService,
    libraryId: String,
    settings: AppSettings
): List<JellyfinItem> =
    apiService.getRecentlyReleasedEpisodesFromLibrary(
        libraryId,
        settings.rowCardCount
    )
