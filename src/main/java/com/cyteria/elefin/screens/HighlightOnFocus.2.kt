package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HighlightOnFocus(
    private val item: JellyfinItem,
    private val scope: CoroutineScope,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val highlightedItem: MutableState<JellyfinItem?>
) : (Boolean) -> Unit {
    /**
     * Called when the parent element gains/loses focus
     * and handles the update of the highlighted item and background change job.
     *
     * @param hasFocus True if the element has focus, false otherwise
     */
    override operator fun invoke(hasFocus: Boolean) {
        // Losing focus does nothing, so both highlights stay on this item until another item gains
        // focus.
        if (hasFocus) {
            instantHighlightedItem.value = item
            // Cancelling the previous job means that during fast focus moves only the last focused
            // item reaches highlightedItem, after a full delay.
            backgroundChangeJob.value?.cancel()
            backgroundChangeJob.value = scope.launch {
                highlightItemAfterDelay(item, highlightedItem)
            }
        }
    }
}
