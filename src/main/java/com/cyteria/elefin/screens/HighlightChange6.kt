/*
 * Focus-change callback that debounces highlighting. On gaining focus it hands the item to
 * setInstantHighlightedItem at once, then launches a coroutine in scope that calls
 * setHighlightedItem one second later. The new job is stored in backgroundChangeJob, replacing the
 * pending one.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class HighlightChange6(
    private val item: JellyfinItem,
    private val scope: CoroutineScope,
    private val instantHighlightedItem: MutableState<JellyfinItem>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val highlightedItem: MutableState<JellyfinItem>,
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        // Losing focus does nothing, so a job already launched keeps running.
        if (focused) {
            setInstantHighlightedItem(instantHighlightedItem, item)

            // Cancelling the stored job keeps an item that was focused only briefly from later
            // overriding the newer one.
            getBackgroundChangeJob(backgroundChangeJob)?.cancel()

            setBackgroundChangeJob(
                backgroundChangeJob,
                scope.launch {
                    delay(1000)
                    setHighlightedItem(highlightedItem, item)
                },
            )
        }
    }
}
