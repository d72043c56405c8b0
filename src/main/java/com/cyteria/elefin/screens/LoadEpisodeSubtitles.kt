package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import java.util.concurrent.CancellationException

/** Fetches full item details for subtitle tracks and clears the loading flag. */
internal suspend fun loadEpisodeSubtitles(
    apiService: JellyfinApiService,
    item: JellyfinItem,
    itemDetails: MutableState<JellyfinItem?>,
    isLoadingSubtitles: MutableState<Boolean>,
) {
    try {
        // Force Jellyfin server to refresh metadata and detect new subtitle files
        android.util.Log.d("EpisodeSubtitleDialog", "Refreshing item metadata to detect new subtitles...")
        apiService.refreshItemMetadata(item.id)
        
        // Fixed pause between the refresh and the fetch, so the details may still miss new
        // subtitle files.
        kotlinx.coroutines.delay(500)
        
        // Always fetch full details with fresh metadata
        val details = apiService.getItemDetails(item.id)
        // Details may be null and are stored as is.
        setEpisodeSubtitleItemDetails(itemDetails, details)
        setEpisodeSubtitleLoading(isLoadingSubtitles, false)
        
        // Counts subtitles in the first media source only. Zero when there is no source.
        val subtitleCount = details?.mediaSources?.firstOrNull()?.mediaStreams?.count { it.type == "Subtitle" } ?: 0
        android.util.Log.d("EpisodeSubtitleDialog", "Loaded $subtitleCount subtitle streams after refresh")
    } catch (e: CancellationException) {
        throw e  // Don't catch cancellation
    } catch (e: Exception) {
        android.util.Log.e("EpisodeSubtitleDialog", "Error fetching item details", e)
        // Clears the loading flag on failure too and leaves itemDetails unchanged.
        setEpisodeSubtitleLoading(isLoadingSubtitles, false)
    }
}
