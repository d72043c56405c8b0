/*
 * Fetches every item in a library with no count limit, giving an empty list when the service is
 * absent or returns null.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

suspend fun loadLibraryItems(
    service: JellyfinApiService?,
    libraryId: String
): List<JellyfinItem> {
    if (service == null) return emptyList()
    return service.getAllLibraryItems(libraryId) ?: emptyList()
}
