/*
 * Renders one entry of a lazy list of Jellyfin items as a horizontal card that includes a progress
 * display. It leaves the card's title setting at its default. On click it passes the item to
 * onItemClick with a null second argument. On focus it passes the item to itemHighlightHandler, so
 * every card from one instance shares the two highlight states and the background-job state.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class ItemCardContent(
    private val items: List<JellyfinItem>,
    private val apiService: JellyfinApiService,
    private val onItemClick: (JellyfinItem, String?) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val useSimpleCards: MutableState<Boolean>,
    private val useGoogleTvCards: MutableState<Boolean>,
    private val lowPowerMode: MutableState<Boolean>,
    private val instantHighlightedItemDelegate: MutableState<JellyfinItem?>,
    private val backgroundChangeJobDelegate: MutableState<Job?>,
    private val highlightedItemDelegate: MutableState<JellyfinItem?>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie in 0 until items.size, or this lookup throws IndexOutOfBoundsException.
        val item = items[index]

        // The toggle values are read during composition, so flipping one of them recomposes this
        // card.
        JellyfinHorizontalCardWithProgress(
            item = item,
            apiService = apiService,
            onClick = { onItemClick(item, null) },
            onFocus = {
                itemHighlightHandler(
                    item = item,
                    coroutineScope = coroutineScope,
                    instantHighlightedItemDelegate = instantHighlightedItemDelegate,
                    backgroundChangeJobDelegate = backgroundChangeJobDelegate,
                    highlightedItemDelegate = highlightedItemDelegate
                )
            },
            useSimpleCards = useSimpleCards.value,
            useGoogleTvCards = useGoogleTvCards.value,
            lowPowerMode = lowPowerMode.value
        )
    }
}
