/*
 * Handles focus changes for one item. On gaining focus it sets instantHighlightedItem at once and
 * schedules highlightedItem through a cancellable delayed job.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState

import com.cyteria.elefin.jellyfin.JellyfinItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HighlightOnFocusChange(
    private val item: JellyfinItem,
    private val scope: CoroutineScope,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val highlightedItem: MutableState<JellyfinItem?>
) : Function1<Boolean, Unit> {
    override fun invoke(isFocused: Boolean) {
        // Losing focus leaves all three states untouched.
        if (isFocused) {
            instantHighlightedItem.value = item
            // Cancelling the stored job drops any pending update. For example, focusing A and then
            // B 400 ms later sets highlightedItem to B at 1.4 s, and never to A.
            backgroundChangeJob.value?.cancel()
            // The highlighted item only follows once focus has rested for a second
            backgroundChangeJob.value = scope.launch {
                delay(1000L)
                highlightedItem.value = item
            }
        }
    }
}
