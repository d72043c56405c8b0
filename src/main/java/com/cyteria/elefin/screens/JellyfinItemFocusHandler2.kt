/*
 * Handles focus changes for one item. Gaining focus marks the item as instantly highlighted,
 * clears the original episode item, and schedules the main highlight update after a delay.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class JellyfinItemFocusHandler2(
    private val item: JellyfinItem,
    private val scope: CoroutineScope,
    private val instantHighlightedItemDelegate: MutableState<JellyfinItem>,
    private val originalEpisodeItemDelegate: MutableState<JellyfinItem?>,
    private val backgroundChangeJobDelegate: MutableState<Job?>,
    private val highlightedItemDelegate: MutableState<JellyfinItem>
) : (Boolean) -> Unit {
    override fun invoke(hasFocus: Boolean) {
        // Losing focus changes nothing, so a delayed highlight that is already pending still runs.
        if (hasFocus) {
            instantHighlightedItemDelegate.value = item
            originalEpisodeItemDelegate.value = null
            // A new focus cancels the pending highlight change before scheduling its own
            backgroundChangeJobDelegate.value?.cancel()
            // Storing the job lets a later focus event that shares this state cancel it, so the
            // main highlight only moves after focus stays here for 1300 ms.
            backgroundChangeJobDelegate.value = scope.launch {
                delay(1300)
                highlightedItemDelegate.value = item
            }
        }
    }
}
