/*
 * Fetches every item of one library by passing its id straight to the API service's suspend call.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

suspend fun getAllLibraryItems(apiService: JellyfinApiService, libraryId: String): List<JellyfinItem> {
    return apiService.getAllLibraryItems(libraryId)
}
