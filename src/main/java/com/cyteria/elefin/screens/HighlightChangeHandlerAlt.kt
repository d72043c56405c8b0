/*
 * Copies a highlighted item into Compose state in two stages: instantHighlightedItem at once and
 * highlightedItem 1300 ms later. Before that, it cancels any pending job in backgroundChangeJob
 * and clears originalEpisodeItem.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class HighlightChangeHandlerAlt(
    private val item: JellyfinItem,
    private val scope: CoroutineScope,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val originalEpisodeItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val highlightedItem: MutableState<JellyfinItem?>
) : (Boolean) -> Unit {
    override fun invoke(isHighlighted: Boolean) {
        // Only gaining the highlight acts, and false leaves any pending delayed write to finish.
        if (isHighlighted) {
            instantHighlightedItem.value = item
            originalEpisodeItem.value = null
            backgroundChangeJob.value?.cancel()
            // Delay the background change so quick focus moves don't trigger it
            backgroundChangeJob.value = scope.launch {
                delay(1300)
                highlightedItem.value = item
            }
        }
    }
}
