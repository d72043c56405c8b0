/*
 * Draws one card of a lazy row by its index, and a click opens the item with false as the second
 * argument. Gaining focus sets the instant highlight at once and, 1500 ms later, the highlighted
 * item. It also cancels any change still pending from an earlier card. Losing focus does nothing.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ContinueWatchingMovieCardContent(
    private val items: List<JellyfinItem>,
    private val apiService: JellyfinApiService,
    private val onItemClick: (JellyfinItem, Boolean) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val useSimpleCards: androidx.compose.runtime.MutableState<Boolean>,
    private val useGoogleTvCards: androidx.compose.runtime.MutableState<Boolean>,
    private val lowPowerMode: androidx.compose.runtime.MutableState<Boolean>,
    private val instantHighlightedItem: androidx.compose.runtime.MutableState<JellyfinItem?>,
    private val backgroundChangeJob: androidx.compose.runtime.MutableState<Job?>,
    private val highlightedItem: androidx.compose.runtime.MutableState<JellyfinItem?>
) {
    @Composable
    operator fun invoke(itemScope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        val item = items[index]
        // Remembered per item and callback, so the card keeps the same lambda across
        // recompositions instead of getting a new one each time.
        val onClick = remember(onItemClick, item) { { onItemClick(item, false) } }
        // Keyed on item and scope only, since the MutableStates are read through their references
        // when the lambda runs, so their current values apply.
        val onHighlight = remember(item, coroutineScope) {
            { isHighlighted: Boolean ->
                if (isHighlighted) {
                    instantHighlightedItem.value = item
                    backgroundChangeJob.value?.cancel()
                    // Only the job of the latest focus survives, because each focus cancels the
                    // job stored before it.
                    backgroundChangeJob.value = coroutineScope.launch {
                        delay(1500)
                        highlightedItem.value = item
                    }
                }
            }
        }
        JellyfinHorizontalCard(
            item = item,
            apiService = apiService,
            onClick = onClick,
            onFocus = onHighlight,
            useSimpleCards = useSimpleCards.value,
            useGoogleTvCards = useGoogleTvCards.value,
            lowPowerMode = lowPowerMode.value
        )
    }
}
