package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * A null apiService gives an empty list instead of failing; rowCardCount passes through.
 */
suspend fun continueWatchingDeferred(
    apiService: JellyfinApiService?,
    libraryId: String,
    settings: AppSettings
): List<JellyfinItem> = apiService?.getContinueWatchingMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
