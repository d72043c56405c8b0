/*
 * Focus callback for a grid cell: gaining focus marks the item as instantly highlighted, then
 * after a one-second delay as the highlighted item; losing focus does nothing.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class GridItemFocusHighlighter(
    private val item: JellyfinItem,
    private val scope: CoroutineScope,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val highlightedItem: MutableState<JellyfinItem?>,
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        if (focused) {
            instantHighlightedItem.value = item
            // Cancelling the shared previous job means only a cell that keeps focus a full second
            // sets highlightedItem.
            backgroundChangeJob.value?.cancel()
            backgroundChangeJob.value =
                scope.launch {
                    delay(1000)
                    highlightedItem.value = item
                }
        }
    }
}
