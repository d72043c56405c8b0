package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * The genre string goes to the service as given; count is settings.rowCardCount.
 */
suspend fun genre4Deferred(
    service: JellyfinApiService,
    libraryId: String,
    genre: String,
    settings: AppSettings
) = service.getMoviesByGenreFromLibrary(libraryId, genre, settings.rowCardCount)

/**
 * The genre row's movies, or an empty list when there is no apiService.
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
