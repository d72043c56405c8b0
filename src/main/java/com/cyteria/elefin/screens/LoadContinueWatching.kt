/*
 * Fetches continue-watching episodes from one library, capped at settings.rowCardCount, and
 * returns the service result unchanged.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService

internal suspend fun loadContinueWatching(
    service: JellyfinApiService,
    libraryId: String,
    settings: AppSettings
) = service.getContinueWatchingEpisodesFromLibrary(
    libraryId = libraryId,
    limit = settings.rowCardCount
)
