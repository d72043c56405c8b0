package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Same call as genre1Deferred; only the genre argument tells the rows apart.
 */
suspend fun genre4Deferred(
    service: JellyfinApiService,
    libraryId: String,
    genre: String,
    settings: AppSettings
) = service.getMoviesByGenreFromLibrary(libraryId, genre, settings.rowCardCount)

/**
 * Same body as genre1–3Deferred; a null apiService gives an empty list.
 */
@JvmName("genre4DeferredOrEmpty")
suspend fun genre4Deferred(
    apiService: JellyfinApiService?,
    libraryId: String,
    genre: String,
    settings: AppSettings
): List<JellyfinItem> = apiService?.getMoviesByGenreFromLibrary(libraryId, genre, settings.rowCardCount) ?: emptyList()

/** Loads the shows of the fourth genre row, or an empty list. */
suspend fun genre4ShowsDeferred(
    apiService: JellyfinApiService?,
    libraryId: String?,
    genre: String,
    settings: AppSettings
): List<JellyfinItem> {
    // Returning early on a missing service gives an empty row without any request.
    val api = apiService ?: return emptyList()
    return api.getShowsByGenreFromLibrary(libraryId, genre, settings.rowCardCount) ?: emptyList()
}
