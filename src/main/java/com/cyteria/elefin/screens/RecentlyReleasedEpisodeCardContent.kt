/*
 * Draws the card for one index of a lazy row; a click opens the item with false. Each call of the
 * focus callback marks the item as the instant highlight and cancels the shared pending job. It
 * then starts a new job that waits 250 ms and makes the item the highlighted one, but only if it
 * is still the instant highlight. The highlight states and the job slot belong to this instance
 * and are shared by all its cards.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class RecentlyReleasedEpisodeCardContent(private val items: List<JellyfinItem>, private val apiService: JellyfinApiService, private val onItemClick: Function2<JellyfinItem, Boolean, Unit>, private val scope: CoroutineScope, private val useSimpleCards: MutableState<Boolean>, private val useGoogleTvCards: MutableState<Boolean>, private val lowPowerMode: MutableState<Boolean>, private val instantHighlightedItem: MutableState<JellyfinItem?>, private val backgroundChangeJob: MutableState<Job?>, private val highlightedItem: MutableState<JellyfinItem?>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        JellyfinHorizontalCard(item = item, apiService = apiService, onClick = { onItemClick(item, false) }, onFocus = {
            instantHighlightedItem.value = item
            backgroundChangeJob.value?.cancel()
            // Debounce the background change while focus moves across cards
            backgroundChangeJob.value = scope.launch {
                delay(250)
                // This check skips the write when another item has taken the instant highlight
                // during the 250 ms wait.
                if (instantHighlightedItem.value == item) {
                    highlightedItem.value = item
                }
            }
        }, useSimpleCards = useSimpleCards.value, useGoogleTvCards = useGoogleTvCards.value, lowPowerMode = lowPowerMode.value)
    }
}
