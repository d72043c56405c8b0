/*
 * Reacts to focus changes for one item. On gaining focus it sets the instant highlight at once,
 * then starts a job that sets the highlighted item after one second. Any earlier job held in the
 * shared job state is cancelled first.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class BackgroundHighlightLauncher3(
    private val item: JellyfinItem,
    private val scope: CoroutineScope,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val highlightedItem: MutableState<JellyfinItem?>
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        // Losing focus changes nothing, so a pending job keeps running.
        if (!focused) return

        instantHighlightedItem.value = item

        // Restart the delayed background change for the newly focused item
        backgroundChangeJob.value?.cancel()
        backgroundChangeJob.value = scope.launch {
            // delay is cancellable, so if another focus cancels this job within the second,
            // highlightedItem never becomes this item.
            delay(1000L)
            highlightedItem.value = item
        }
    }
}
