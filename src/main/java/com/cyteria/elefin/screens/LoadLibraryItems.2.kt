package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Load all items of the library.
 */
suspend fun loadLibraryItems(
    apiService: JellyfinApiService,
    libraryId: String
): List<JellyfinItem> =
    apiService.getAllLibraryItems(libraryId)
