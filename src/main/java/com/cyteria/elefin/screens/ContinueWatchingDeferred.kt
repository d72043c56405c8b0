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

/**
 * Loads the continue-watching episodes of the library, or an empty list
 * when there is no service or no result.
 */
@JvmName("continueWatchingEpisodesDeferred")
suspend fun continueWatchingDeferred(
    apiService: JellyfinApiService?,
    libraryId: String?,
    settings: AppSettings
): List<JellyfinItem> {
    // Without a service no request is made, and the row is just empty.
    val api = apiService ?: return emptyList()
    // A null result reads as empty, so callers cannot tell it from no episodes.
    return api.getContinueWatchingEpisodesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
}
