package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

suspend fun fetchEpisodeDetails(
    apiService: JellyfinApiService,
    episode: JellyfinItem,
    episodeDetails: MutableState<JellyfinItem?>,
) {
    try {
        // Failures are only logged and leave episodeDetails unchanged. A null result is still
        // assigned.
        val details = apiService.getItemDetails(episode.id)
        episodeDetails.value = details
    } catch (e: Exception) {
        Log.e("EpisodeActionButtons", "Error fetching episode details", e)
    }
}
