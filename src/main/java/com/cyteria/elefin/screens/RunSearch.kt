/*
 * Marks loading, runs performSearch on the current query with both services and the Jellyseerr
 * flag, then stores the results and clears loading in its callback.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyseerr.JellyseerrApiService

internal suspend fun runSearch(
    apiService: JellyfinApiService,
    jellyseerrApiService: JellyseerrApiService,
    jellyseerrSearchEnabled: Boolean,
    isLoading: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    searchResults: MutableState<List<JellyfinItem>>,
) {
    isLoading.value = true
    performSearch(searchQuery.value, apiService, jellyseerrApiService, jellyseerrSearchEnabled) {
        searchResults.value = it
        // Cleared only inside the callback, so loading stays set until results arrive.
        isLoading.value = false
    }
}
