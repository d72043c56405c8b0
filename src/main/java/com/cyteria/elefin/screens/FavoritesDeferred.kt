package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService

/**
 * Suspends like the other rows; settings.rowCardCount is passed as the count.
 */
suspend fun favoritesDeferred(
    service: JellyfinApiService,
    libraryId: String,
    settings: AppSettings
) = service.getFavoriteMoviesFromLibrary(libraryId, settings.rowCardCount)
