package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Update refreshed episodes and restore focus
 */
fun updateRefreshedEpisodes(
    refreshedEpisodes: List<JellyfinItem>,
    focusedEpisode: MutableState<JellyfinItem?>,
    episodes: MutableState<List<JellyfinItem>>
) {
    // Save the current focused episode ID before updating
    val currentFocusedEpisodeId = focusedEpisode.value?.id

    // Create a new list instance to trigger recomposition
    episodes.value = refreshedEpisodes.toList()
    Log.d("SeriesDetails", "Episodes list updated with ${episodes.value.size} episodes, triggering recomposition")

    // Log PlayedPercentage for verification
    refreshedEpisodes.forEach { ep ->
        Log.d("SeriesDetails", "Episode ${ep.name} (${ep.id}): PlayedPercentage=${ep.userData?.playedPercentage}")
    }

    // Restore focus to the currently focused episode if we have one
    if (currentFocusedEpisodeId != null) {
        // Matched by id rather than by instance so focusedEpisode gets the refreshed watch data.
        val focusedEpisodeInNewList = refreshedEpisodes.find { it.id == currentFocusedEpisodeId }
        // If the episode is missing from the new list, focusedEpisode keeps the old item.
        if (focusedEpisodeInNewList != null) {
            // Update the focusedEpisode state with the refreshed data
            focusedEpisode.value = focusedEpisodeInNewList

            Log.d("SeriesDetails", "Updated focusedEpisode with refreshed data: PlayedPercentage=${focusedEpisodeInNewList.userData?.playedPercentage}")
        }
    }
}
