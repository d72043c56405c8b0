/*
 * Tracks a card's focus: on gaining focus it sets instantHighlightedItem to the card's item at
 * once and launches FocusHighlightDelay in scope to update highlightedItem, keeping that job in
 * backgroundChangeJob so each new focus cancels the one before.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class InstantHighlightCallback(
    private val item: JellyfinItem,
    private val scope: CoroutineScope,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val highlightedItem: MutableState<JellyfinItem?>
) : (Boolean) -> Unit {

    override fun invoke(isFocused: Boolean) {
        // Losing focus does nothing, so both states keep the last focused item.
        if (isFocused) {
            instantHighlightedItem.value = item

            // Replace any pending highlight update with one for this item
            backgroundChangeJob.value?.cancel()
            backgroundChangeJob.value = scope.launch(
                block = FocusHighlightDelay(
                    item = item,
                    highlightedItem = highlightedItem
                )
            )
        }
    }
}
