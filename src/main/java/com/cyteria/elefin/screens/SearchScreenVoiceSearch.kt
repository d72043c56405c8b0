/*
 * Runs performSearch with the spoken text as the query. When it calls back, the results are
 * published to Compose state and the loading flag is cleared.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState

import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyseerr.JellyseerrApiService

internal suspend fun voiceSearch(
    spokenText: String,
    apiService: JellyfinApiService?,
    jellyseerrApiService: JellyseerrApiService?,
    jellyseerrSearchEnabled: Boolean,
    searchResults: MutableState<List<JellyfinItem>>,
    isLoading: MutableState<Boolean>,
) {
    performSearch(spokenText, apiService, jellyseerrApiService, jellyseerrSearchEnabled) { results ->
        searchResults.value = results
        isLoading.value = false
    }
}
