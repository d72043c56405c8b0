/*
 * Sets the highlighted item after a one-second suspending delay.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.delay

suspend fun highlightItemAfterDelay(item: JellyfinItem, highlightedItem: MutableState<JellyfinItem?>) {
    // If the calling coroutine is cancelled during this wait, the item is never highlighted.
    delay(1000L)
    highlightedItem.value = item
}
