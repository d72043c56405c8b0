/*
 * Waits one second, then sets the given item as highlighted; cancelling the coroutine during that
 * wait skips the update.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.delay

class DelayedHighlight(private val item: JellyfinItem, private val highlightedItem: MutableState<JellyfinItem?>) {

    suspend operator fun invoke() {

        delay(1000)
        highlightedItem.value = item
    }
}
