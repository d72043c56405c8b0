/*
 * Sets the shared highlight to a given item after a one-second wait, either through this suspend
 * class or through the coroutine block built below.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState

import com.cyteria.elefin.jellyfin.JellyfinItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class HighlightAfterDelay(
    private val item: JellyfinItem,
    private val highlightedItem: MutableState<JellyfinItem?>,
) {
    suspend operator fun invoke() {
        // If the enclosing coroutine is cancelled during this wait, the assignment below never
        // runs.
        delay(1000L)
        highlightedItem.value = item
    }
}

/** The block that [ItemFocusHighlighter] launches: [HighlightAfterDelay] for the focused item. */
internal fun delayedHighlight(item: JellyfinItem, highlightedItem: MutableState<JellyfinItem?>): suspend CoroutineScope.() -> Unit =
    { HighlightAfterDelay(item, highlightedItem)() }
