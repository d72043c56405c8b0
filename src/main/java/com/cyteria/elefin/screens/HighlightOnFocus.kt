/*
 * Focus-change callback that sets an item as the instant highlight at once and starts a coroutine
 * that sets the delayed highlight a second later, cancelling any pending job first so an earlier
 * item's delayed update is dropped.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HighlightOnFocus(
    private val item: JellyfinItem, private val scope: CoroutineScope,
    private val instantHighlightedItem: MutableState<JellyfinItem?>, private val backgroundChangeJob:
        MutableState<Job?>, private val highlightedItem: MutableState<JellyfinItem?>
) :
    (Boolean) -> Unit {

    override fun invoke(focused: Boolean) {

        // Losing focus changes nothing; both highlights stay until another item gains focus.
        if (focused) {
            instantHighlightedItem.value = item
            // Restart the delayed background change for the newly focused item
            backgroundChangeJob.value?.cancel()
            backgroundChangeJob.value = scope.launch { DelayedHighlight(item, highlightedItem).invoke() }
        }
    }
}
