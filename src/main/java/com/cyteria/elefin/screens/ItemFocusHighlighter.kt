/*
 * Focus callback that sets the instant highlight at once and launches a job built by
 * delayedHighlight for the deferred highlight; unfocus events are ignored.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ItemFocusHighlighter(
    private val item: JellyfinItem,
    private val scope: CoroutineScope,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val highlightedItem: MutableState<JellyfinItem?>,
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        if (focused) {
            instantHighlightedItem.value = item
            // Each focus cancels the job held in the shared state, so rapid focus moves leave only
            // the newest job running.
            backgroundChangeJob.value?.cancel()
            backgroundChangeJob.value =
                scope.launch(block = delayedHighlight(item, highlightedItem))
        }
    }
}
