/*
 * Asks the Jellyfin service for at most 50 matches to the query and appends them to the shared
 * result list. A null service or any exception leaves the list unchanged.
 */
package com.cyteria.elefin.screens

import android.util.Log

import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

internal suspend fun searchJellyfin(
    apiService: JellyfinApiService?,
    query: String,
    allResults: MutableList<JellyfinItem>
) {
    if (apiService == null) return
    try {
        val jellyfinResults = apiService.searchItems(query, limit = 50)
        // The list is locked, as the Jellyseerr search also does, so both searches can append to
        // it.
        synchronized(allResults) {
            allResults.addAll(jellyfinResults)
        }
    } catch (e: Exception) {
        Log.e("SearchScreen", "Error searching Jellyfin", e)
    }
}
