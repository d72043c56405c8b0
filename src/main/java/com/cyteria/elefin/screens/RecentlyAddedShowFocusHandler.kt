/*
 * On gaining focus, marks the item as the instant highlight at once and restarts a one-second job
 * that later sets the delayed highlight. Losing focus changes nothing.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState

import com.cyteria.elefin.jellyfin.JellyfinItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class RecentlyAddedShowFocusHandler(
    private val item: JellyfinItem,
    private val scope: CoroutineScope,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val highlightedItem: MutableState<JellyfinItem?>,
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        if (focused) {
            instantHighlightedItem.value = item

            // Cancelling the stored job first means that, when focus moves within the second, the
            // earlier item does not overwrite the delayed highlight.
            backgroundChangeJob.value?.cancel()

            backgroundChangeJob.value =
                scope.launch {
                    delay(1000L)
                    highlightedItem.value = item
                }
        }
    }
}
