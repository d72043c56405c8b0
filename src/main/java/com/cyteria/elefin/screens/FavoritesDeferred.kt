/*
 * Fetches a library's favorite movies for a row, sized by settings.rowCardCount; a null apiService
 * or a null result gives an empty list.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

suspend fun favoritesDeferred(
    apiService: JellyfinApiService?,
    libraryId: String,
    settings: AppSettings
): List<JellyfinItem> = apiService?.getFavoriteMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
