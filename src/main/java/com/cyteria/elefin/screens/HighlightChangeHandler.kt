/*
 * Two highlight callbacks copy a highlighted card into Compose state. instantHighlightedItem
 * changes right away, and highlightedItem follows 1300 ms later from a coroutine in scope. Each
 * new highlight cancels the job kept in backgroundChangeJob, so after rapid moves only the last
 * one's delayed write runs. Losing the highlight (false) does nothing, so a pending write still
 * fires. The first handler uses every item as it is, while the second replaces episodes with their
 * series.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class HighlightChangeHandler(
    private val item: JellyfinItem,
    private val scope: CoroutineScope,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val originalEpisodeItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val highlightedItem: MutableState<JellyfinItem?>
) : (Boolean) -> Unit {
    override fun invoke(isHighlighted: Boolean) {
        if (isHighlighted) {
            instantHighlightedItem.value = item
            // Clearing this means no earlier episode stays stored while this item is shown.
            originalEpisodeItem.value = null
            backgroundChangeJob.value?.cancel()
            // Delay the background change so quick focus moves don't trigger it
            backgroundChangeJob.value = scope.launch {
                // For example, with highlights at 0 ms and 500 ms, the first job is cancelled
                // inside this delay and only the second one writes, at 1800 ms.
                delay(1300)
                highlightedItem.value = item
            }
        }
    }
}

/**
 * The same callback for rows that hold episodes: an episode is kept as originalEpisodeItem, and the delayed highlight
 * shows its series, fetched from the server.
 */
class HighlightItemWithServiceAction(
    private val item: JellyfinItem,
    private val scope: CoroutineScope,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val originalEpisodeItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val apiService: JellyfinApiService?,
    private val highlightedItem: MutableState<JellyfinItem?>
) : (Boolean) -> Unit {

    override fun invoke(isFocused: Boolean) {
        if (isFocused) {
            instantHighlightedItem.value = item
            originalEpisodeItem.value = if (item.type == "Episode") item else null
            backgroundChangeJob.value?.cancel()
            // Debounce the background change; episodes show their series instead
            backgroundChangeJob.value = scope.launch {
                delay(1300)
                if (item.type == "Episode") {
                    // A missing seriesId, a null apiService or a null lookup each fall back to the
                    // episode itself.
                    item.seriesId?.let { seriesId ->
                        val seriesItem = apiService?.getItemDetails(seriesId)
                        highlightedItem.value = seriesItem ?: item
                    } ?: run {
                        highlightedItem.value = item
                    }
                } else {
                    highlightedItem.value = item
                }
            }
        }
    }
}
