/*
 * Draws one card of a lazy row by its index, and a click opens the item with false as the second
 * argument. Gaining focus sets the instant highlight at once. After 250 ms the same item becomes
 * the highlighted item that drives the background, but only if no other card has taken focus. Each
 * focus cancels the change still pending from the card before.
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

internal class ContinueWatchingEpisodeCardContent(private val items: List<JellyfinItem>, private val apiService: JellyfinApiService, private val onItemClick: Function2<JellyfinItem, Boolean, Unit>, private val scope: CoroutineScope, private val useSimpleCards: MutableState<Boolean>, private val useGoogleTvCards: MutableState<Boolean>, private val lowPowerMode: MutableState<Boolean>, private val instantHighlightedItem: MutableState<JellyfinItem?>, private val backgroundChangeJob: MutableState<Job?>, private val highlightedItem: MutableState<JellyfinItem?>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // Reading the three MutableState values here means the card recomposes when any of those
        // settings changes.
        JellyfinHorizontalCard(item = item, apiService = apiService, onClick = { onItemClick(item, false) }, onFocus = {
            instantHighlightedItem.value = item
            backgroundChangeJob.value?.cancel()
            // Debounce the background change while focus moves across cards
            backgroundChangeJob.value = scope.launch {
                delay(250)
                // Checked again after the wait, so a card that has lost the instant highlight
                // never becomes the background item.
                if (instantHighlightedItem.value == item) {
                    highlightedItem.value = item
                }
            }
        }, useSimpleCards = useSimpleCards.value, useGoogleTvCards = useGoogleTvCards.value, lowPowerMode = lowPowerMode.value)
    }
}
