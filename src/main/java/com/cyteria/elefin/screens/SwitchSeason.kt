/*
 * Applies a season switch to the shared state by setting the selected index, replacing the episode
 * list and setting the episode to focus, then logs the switch.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem

// Switches to the given season, shows its episodes and focuses the given episode
internal fun switchSeason(
    seasonIndex: Int,
    seasonEpisodes: List<JellyfinItem>,
    targetEpisode: JellyfinItem,
    selectedSeasonIndex: MutableState<Int>,
    episodes: MutableState<List<JellyfinItem>>,
    focusedEpisode: MutableState<JellyfinItem?>
): Int {
    setSelectedSeasonIndex(selectedSeasonIndex, seasonIndex)
    setEpisodes(episodes, seasonEpisodes)
    setFocusedEpisode(focusedEpisode, targetEpisode)
    // The Int returned is whatever Log.d returns, which is the number of bytes it wrote.
    return Log.d(
        "SeriesDetailsScreen",
        "Switched to season index=$seasonIndex with ${seasonEpisodes.size} episodes, SeriesBottomContainer will handle focus"
    )
}
