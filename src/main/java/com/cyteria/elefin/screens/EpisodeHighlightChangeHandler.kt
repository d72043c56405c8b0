/*
 * Updates the highlight state in two steps. The item is shown at once, and 1300 ms later either
 * the item itself or, for an episode, its series loaded through apiService. Cancelling the job in
 * backgroundChangeJob before launching a new one means only the latest highlight's delayed write
 * lands.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class EpisodeHighlightChangeHandler(
    private val item: JellyfinItem,
    private val scope: CoroutineScope,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val originalEpisodeItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val apiService: JellyfinApiService?,
    private val highlightedItem: MutableState<JellyfinItem?>
) : (Boolean) -> Unit {
    override fun invoke(isHighlighted: Boolean) {
        if (isHighlighted) {
            instantHighlightedItem.value = item
            // Only episodes are remembered here, and any other type clears an earlier episode.
            originalEpisodeItem.value = if (item.type == "Episode") item else null
            backgroundChangeJob.value?.cancel()
            backgroundChangeJob.value = scope.launch {
                delay(1300)
                // Episodes show their series as the highlighted item when it can be loaded
                if (item.type == "Episode" && item.seriesId != null) {
                    val seriesItem = apiService?.getItemDetails(item.seriesId!!)
                    // A null apiService or a null lookup result both fall back to the episode
                    // itself, so highlightedItem is written on every path once the delay ends.
                    if (seriesItem != null) {
                        highlightedItem.value = seriesItem
                    } else {
                        highlightedItem.value = item
                    }
                } else {
                    highlightedItem.value = item
                }
            }
        }
    }
}
