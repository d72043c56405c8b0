/*
 * Asks the server to refresh item's metadata, then refetches its details into itemDetails and
 * clears isLoading, so newly added subtitle streams can show up.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.delay

internal suspend fun refreshSubtitleItemDetails(apiService: JellyfinApiService, item: JellyfinItem, itemDetails: MutableState<JellyfinItem?>, isLoading: MutableState<Boolean>) {
    try {
        Log.d("SubtitleDialog", "Refreshing item metadata to detect new subtitles...")
        apiService.refreshItemMetadata(item.id)
        // This is a fixed pause between the refresh request and the refetch. Nothing else here
        // waits for the refresh to finish.
        delay(500)
        val details = apiService.getItemDetails(item.id)
        setSubtitleItemDetails(itemDetails, details)
        setSubtitleLoading(isLoading, false)
        // Only for logging: counts "Subtitle" streams in the first media source. Null details or
        // missing sources give 0.
        val subtitleCount = details?.mediaSources?.firstOrNull()?.mediaStreams?.count { it.type == "Subtitle" } ?: 0
        Log.d("SubtitleDialog", "Loaded $subtitleCount subtitle streams after refresh")
    } catch (e: Exception) {
        Log.e("SubtitleDialog", "Error fetching item details", e)
        // isLoading is cleared on failure too, while itemDetails is not updated.
        setSubtitleLoading(isLoading, false)
    }
}
