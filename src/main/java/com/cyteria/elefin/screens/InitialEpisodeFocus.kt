package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Searches seasons in list order, fetching one season's episodes at a time until the id turns up;
 * a missing id costs one request per season.
 */
suspend fun findInitialEpisode(
    apiService: JellyfinApiService,
    item: JellyfinItem,
    initialEpisodeId: String,
    seasons: MutableState<List<JellyfinItem>>,
    selectedSeasonIndex: MutableState<Int>,
    episodes: MutableState<List<JellyfinItem>>,
    focusedEpisode: MutableState<JellyfinItem?>,
    hasPerformedInitialFocus: MutableState<Boolean>
) {
    try {
        // Track found episode for later navigation
        var foundEpisode: JellyfinItem? = null
        // Stays -1 only when nothing is found, and is read only after foundEpisode is set.
        var foundSeasonIndex = -1
        var foundEpisodes: List<JellyfinItem>? = null

        // Search through all seasons for the episode
        for ((index, season) in seasons.value.withIndex()) {
            Log.d("SeriesDetailsScreen", "Searching season ${season.indexNumber ?: index} (index $index, ID: ${season.id})...")

            val seasonEpisodes = apiService.getEpisodes(item.id, season.id)
            Log.d("SeriesDetailsScreen", "  - Found ${seasonEpisodes.size} episodes in this season")

            val episodeInSeason = seasonEpisodes.find { it.id == initialEpisodeId }

            if (episodeInSeason != null) {
                // Found the episode! Store it for later navigation
                foundEpisode = episodeInSeason
                foundSeasonIndex = index
                foundEpisodes = seasonEpisodes

                Log.d("SeriesDetailsScreen", "✅ Found episode in season ${season.indexNumber ?: index}: ${episodeInSeason.name}")
                // Later seasons are never fetched once a match is found.
                break // Exit search loop
            }
        }

        // Navigate in main thread after search completes
        val seasonEpisodes = foundEpisodes
        if (foundEpisode != null && seasonEpisodes != null) {
            // State writes and the focus call run on the main thread; the loop above runs on the
            // caller's context.
            withContext(Dispatchers.Main) {
                // Switch to the correct season if needed
                if (foundSeasonIndex != selectedSeasonIndex.value) {
                    selectedSeasonIndex.value = foundSeasonIndex
                }

                // Set episodes immediately (we already have them)
                episodes.value = seasonEpisodes

                // Small delay for compose to render cards
                delay(200)

                // Find the index of the found episode in loaded episodes
                val episodeIndex = seasonEpisodes.indexOfFirst { it.id == initialEpisodeId }

                // Checked again because indexOfFirst returns -1 on no match.
                if (episodeIndex >= 0) {
                    // Focus the episode
                    EpisodeNavigationManager.focusEpisode(episodeIndex)
                    focusedEpisode.value = seasonEpisodes[episodeIndex]
                }
            }
        } else {
            Log.w("SeriesDetailsScreen", "❌ Could not find episode with ID: $initialEpisodeId in any of ${seasons.value.size} seasons")
            // Mark focus as attempted even if failed
            withContext(Dispatchers.Main) {
                // Only the failure paths set this flag; a successful focus leaves it unchanged
                // here.
                hasPerformedInitialFocus.value = true
            }
        }
    } catch (e: Exception) {
        // Any exception, including a failed fetch, is logged and the focus marked as attempted.
        Log.e("SeriesDetailsScreen", "Error finding initial episode", e)
        withContext(Dispatchers.Main) {
            hasPerformedInitialFocus.value = true
        }
    }
}
