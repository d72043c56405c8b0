/*
 * Loads one episode's full record through the API service and publishes it into Compose state.
 * fetchEpisodeDetails writes the fetched item straight into the state and only logs failures.
 * fetchEpisodeMetadataDetails sends every outcome through setEpisodeMetadataDetails, falling back
 * to the passed episode when the fetch returns null or throws.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import java.util.concurrent.CancellationException

suspend fun fetchEpisodeDetails(
    apiService: JellyfinApiService,
    episode: JellyfinItem,
    episodeDetails: MutableState<JellyfinItem?>,
) {
    try {
        val details = apiService.getItemDetails(episode.id)
        episodeDetails.value = details
    } catch (e: Exception) {
        Log.e("EpisodeActionButtons", "Error fetching episode details", e)
    }
}

internal suspend fun fetchEpisodeMetadataDetails(
    apiService: JellyfinApiService,
    episode: JellyfinItem,
    episodeDetails: MutableState<JellyfinItem?>
) {
    try {
        val details = apiService.getItemDetails(episode.id)
        // The passed episode's userData replaces the fetched one, so played state and
        // playedPercentage stay as the caller already had them.
        if (details != null && episode.userData != null) {
            setEpisodeMetadataDetails(episodeDetails, details.copy(userData = episode.userData))
        } else {
            setEpisodeMetadataDetails(episodeDetails, details ?: episode)
        }
        android.util.Log.d("EpisodeMetadataRow", "Fetched episode details for ${episode.name}, using UserData PlayedPercentage=${episode.userData?.playedPercentage}")
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation still propagates instead of falling into the fallback
        // below.
        throw e  // Don't catch cancellation
    } catch (e: Exception) {
        android.util.Log.e("EpisodeMetadataRow", "Error fetching episode details", e)
        setEpisodeMetadataDetails(episodeDetails, episode)
    }
}
