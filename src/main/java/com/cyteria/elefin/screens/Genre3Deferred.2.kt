package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Same body as genre1, 2, 4Deferred; a null apiService gives an empty list.
 */
suspend fun genre3Deferred(
    apiService: JellyfinApiService?,
    libraryId: String,
    genre: String,
    settings: AppSettings
): List<JellyfinItem> = apiService?.getMoviesByGenreFromLibrary(libraryId, genre, settings.rowCardCount) ?: emptyList()
