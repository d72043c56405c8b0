package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * The genre string goes to the service as given; count is settings.rowCardCount.
 */
suspend fun genre3Deferred(
    service: JellyfinApiService,
    libraryId: String,
    genre: String,
    settings: AppSettings
) = service.getMoviesByGenreFromLibrary(libraryId, genre, settings.rowCardCount)

/**
 * The genre row's movies, or an empty list when there is no apiService.
 */
@JvmName("genre3DeferredOrEmpty")
suspend fun genre3Deferred(
    apiService: JellyfinApiService?,
    libraryId: String,
    genre: String,
    settings: AppSettings
): List<JellyfinItem> = apiService?.getMoviesByGenreFromLibrary(libraryId, genre, settings.rowCardCount) ?: emptyList()

/** Loads the shows of the third genre row, or an empty list. */
suspend fun genre3ShowsDeferred(
    apiService: JellyfinApiService?,
    libraryId: String?,
    genre: String,
    settings: AppSettings
): List<JellyfinItem> {
    val api = apiService ?: return emptyList()
    // A null result is turned into an empty list, so this never returns null.
    return api.getShowsByGenreFromLibrary(libraryId, genre, settings.rowCardCount) ?: emptyList()
}
