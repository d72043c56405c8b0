/*
 * Focus callback that marks an item as highlighted at once, then sets the delayed highlight one
 * second later through a launched job. The job is kept in shared state, so each new focus cancels
 * the previous item's pending update.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HighlightOnFocus2(
    private val item: JellyfinItem,
    private val scope: CoroutineScope,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val highlightedItem: MutableState<JellyfinItem?>
) : (Boolean) -> Unit {
    /**
     * Invokes the highlighting and background update logic when the item gains focus.
     */
    override operator fun invoke(hasFocus: Boolean) {
        // Losing focus changes nothing, so the last highlight stays.
        if (hasFocus) {
            instantHighlightedItem.value = item
            // Cancelling the earlier pending job stops a stale item from overwriting this one when
            // focus moves quickly across items.
            backgroundChangeJob.value?.cancel()
            backgroundChangeJob.value = scope.launch {
                highlightItemAfterDelay(item, highlightedItem)
            }
        }
    }
}
