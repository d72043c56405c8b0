/*
 * Loads the fifth genre row: its movies through a required service, or its shows through an
 * optional one.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Unlike the shows loader, this needs a non-null service and returns its result unchanged.
 */
suspend fun genre5Deferred(
    service: JellyfinApiService,
    libraryId: String,
    genre: String,
    settings: AppSettings
) = service.getMoviesByGenreFromLibrary(libraryId, genre, settings.rowCardCount)

/** Loads the shows of the fifth genre row, or an empty list. */
suspend fun genre5ShowsDeferred(
    apiService: JellyfinApiService?,
    libraryId: String?,
    genre: String,
    settings: AppSettings
): List<JellyfinItem> {
    // A missing service returns early, before any request.
    val api = apiService ?: return emptyList()
    return api.getShowsByGenreFromLibrary(libraryId, genre, settings.rowCardCount) ?: emptyList()
}
