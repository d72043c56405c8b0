package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Focus callback: instantHighlightedItem updates at once, highlightedItem only after the item
 * stays focused for 1300 ms.
 */
internal class HighlightChangeHandler(
    private val item: JellyfinItem,
    private val scope: CoroutineScope,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val originalEpisodeItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val highlightedItem: MutableState<JellyfinItem?>
) : (Boolean) -> Unit {
    override fun invoke(isHighlighted: Boolean) {
        // Losing highlight does nothing here.
        if (isHighlighted) {
            instantHighlightedItem.value = item
            originalEpisodeItem.value = null
            // Cancelling first means only the last item focused within 1300 ms reaches
            // highlightedItem.
            backgroundChangeJob.value?.cancel()
            // Delay the background change so quick focus moves don't trigger it
            backgroundChangeJob.value = scope.launch {
                delay(1300)
                highlightedItem.value = item
            }
        }
    }
}
