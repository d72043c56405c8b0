/*
 * Coroutine body for launch: it waits 1000 ms, then sets highlightedItem to item. If the job is
 * cancelled during the wait, delay throws and the write is skipped.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class RecentlyWatchedMovieHighlightDelay(
    private val item: JellyfinItem,
    private val highlightedItem: MutableState<JellyfinItem?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        delay(1000L)
        highlightedItem.value = item
    }
}
