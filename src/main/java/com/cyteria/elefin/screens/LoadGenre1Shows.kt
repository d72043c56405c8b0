package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService

/**
 * The shows of the genre row's genre in the shows library; count is settings.rowCardCount.
 */
internal suspend fun loadGenre1Shows(
    service: JellyfinApiService,
    showsLibraryId: String,
    genre: String,
    settings: AppSettings
) = service.getShowsByGenreFromLibrary(
    libraryId = showsLibraryId,
    genre = genre,
    limit = settings.rowCardCount
)
