package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService

/**
 * Same body as the other genre loaders. Only the genre argument tells the rows apart.
 */
internal suspend fun loadGenre4Shows(
    service: JellyfinApiService,
    showsLibraryId: String,
    genre: String,
    settings: AppSettings
) = service.getShowsByGenreFromLibrary(
    libraryId = showsLibraryId,
    genre = genre,
    limit = settings.rowCardCount
)
