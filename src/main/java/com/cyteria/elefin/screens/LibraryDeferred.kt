package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Loads all items of the library with the service's default limit, or an empty list
 * when there is no service or no result.
 */
suspend fun libraryDeferred(
    apiService: JellyfinApiService?,
    libraryId: String?
): List<JellyfinItem> {
    val api = apiService ?: return emptyList()
    // Unlike the rows, no count from settings is sent; a null result becomes empty.
    return api.getAllLibraryItems(libraryId) ?: emptyList()
}
