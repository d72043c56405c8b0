package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * An out-of-range currentSeasonIndex throws inside the try, so it is only logged and nothing is
 * updated.
 */
suspend fun refreshEpisodesAfterWatched(
    currentSeasons: List<JellyfinItem>,
    currentSeasonIndex: Int,
    apiService: JellyfinApiService,
    itemId: String,
    focusedEpisode: MutableState<JellyfinItem?>,
    episodes: MutableState<List<JellyfinItem>>
) {
    // On any failure the episodes and focus keep their previous values.
    try {
        // Small delay to ensure backend processed the change
        delay(300)

        // Get the current season
        val selectedSeason = currentSeasons[currentSeasonIndex]

        // Fetch fresh episode list with updated watch status
        val refreshedEpisodes = apiService.getEpisodes(itemId, selectedSeason.id)

        Log.d("SeriesDetails", "Refreshed ${refreshedEpisodes.size} episodes after marking as watched")

        // Log the watched status for verification
        refreshedEpisodes.forEach { episode ->
            Log.d("SeriesDetails", "Episode ${episode.name}: PlayedPercentage=${episode.userData?.playedPercentage}")
        }

        // Update on main thread
        withContext(Dispatchers.Main) {
            // Switches to Main because the helper writes Compose state.
            updateRefreshedEpisodes(refreshedEpisodes, focusedEpisode, episodes)
        }
    } catch (e: Exception) {
        Log.e("SeriesDetails", "Error refreshing episodes after marking as watched", e)
    }
}
