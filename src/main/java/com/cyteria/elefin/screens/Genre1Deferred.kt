package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * The genre string goes to the service as given; count is settings.rowCardCount.
 */
suspend fun genre1Deferred(
    service: JellyfinApiService,
    libraryId: String,
    genre: String,
    settings: AppSettings
) = service.getMoviesByGenreFromLibrary(libraryId, genre, settings.rowCardCount)

/**
 * The genre row's movies, or an empty list when there is no apiService.
 */
@JvmName("genre1DeferredOrEmpty")
suspend fun genre1Deferred(
    apiService: JellyfinApiService?,
    libraryId: String,
    genre: String,
    settings: AppSettings
): List<JellyfinItem> = apiService?.getMoviesByGenreFromLibrary(libraryId, genre, settings.rowCardCount) ?: emptyList()

/**
 * Loads the shows of the first genre row, or an empty list
 * when there is no service or no result.
 */
suspend fun genre1ShowsDeferred(
    apiService: JellyfinApiService?,
    libraryId: String?,
    genre: String,
    settings: AppSettings
): List<JellyfinItem> {
    // No service means no request and an empty row.
    val api = apiService ?: return emptyList()
    // The genre is passed on unchanged, and a null result becomes an empty list.
    return api.getShowsByGenreFromLibrary(libraryId, genre, settings.rowCardCount) ?: emptyList()
}
