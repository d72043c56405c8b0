/*
 * Fetches a library's movies in one genre for a row, asking the service for at most
 * settings.rowCardCount items.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

suspend fun loadGenreMovies(
    service: JellyfinApiService?,
    libraryId: String,
    genre: String,
    settings: AppSettings
): List<JellyfinItem> {
    if (service == null) return emptyList()
    // A null reply from the service becomes an empty list, so callers never have to handle null.
    return service.getMoviesByGenreFromLibrary(libraryId, genre, settings.rowCardCount) ?: emptyList()
}
