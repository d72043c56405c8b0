/*
 * Suspends for one second, then passes the captured item and highlighted-item state to
 * setHighlightedItem.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.delay

internal class DelayedHighlight9(
    private val item: JellyfinItem,
    private val highlightedItem: MutableState<JellyfinItem>,
) {
    suspend operator fun invoke() {
        // If the calling coroutine is cancelled during this wait, the update is skipped.
        delay(1000)
        setHighlightedItem(highlightedItem, item)
    }
}
