/*
 * Draws the card for one index of a lazy row. The click callback opens the item with false. On
 * gaining focus, the item becomes the instant highlight at once and, after a 1500 ms pause, the
 * highlighted item. Both callbacks are remembered per item and scope, so recompositions reuse
 * them. The pending job sits in one slot shared by every card of this instance, so a newly focused
 * card cancels the previous card's pending highlight before starting its own.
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

class RecentlyReleasedMovieCardContent(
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
        val onClick = remember(onItemClick, item) { { onItemClick(item, false) } }
        val onHighlight = remember(item, coroutineScope) {
            { isHighlighted: Boolean ->
                if (isHighlighted) {
                    instantHighlightedItem.value = item
                    backgroundChangeJob.value?.cancel()
                    // Example: with focus on A at 0 ms and on B at 400 ms, A's job is cancelled
                    // during its delay and B is highlighted at 1900 ms.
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
