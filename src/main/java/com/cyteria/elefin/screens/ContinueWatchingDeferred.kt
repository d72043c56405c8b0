package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService

/**
 * Suspends, so call from a coroutine; row size comes from settings.rowCardCount.
 */
suspend fun continueWatchingDeferred(
    service: JellyfinApiService,
    libraryId: String,
    settings: AppSettings
) = service.getContinueWatchingMoviesFromLibrary(libraryId, settings.rowCardCount)
