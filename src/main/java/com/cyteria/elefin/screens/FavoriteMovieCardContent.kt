/*
 * Draws one favorite-movie card of a lazy row by its index. A click action opens the item with 0
 * as the Long argument, and a focus handler updates the instant and delayed highlight. Both
 * callbacks are plain classes kept with remember, so a card reuses the same instances while its
 * item and inputs stay the same.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class FavoriteMovieCardContent(
    private val items: List<JellyfinItem>,
    private val apiService: JellyfinApiService,
    private val onItemClick: (JellyfinItem, Long?) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val useSimpleCards: MutableState<Boolean>,
    private val useGoogleTvCards: MutableState<Boolean>,
    private val lowPowerMode: MutableState<Boolean>,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val highlightedItem: MutableState<JellyfinItem?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val selectedItem = items[index]
        JellyfinHorizontalCard(
            item = selectedItem,
            apiService = apiService,
            onClick = remember(onItemClick, selectedItem) { FavoriteMovieClickAction(onItemClick, selectedItem) },
            onFocus = remember(selectedItem, coroutineScope) {
                // The handler holds the MutableState objects themselves, so it writes the
                // highlight state that every card of the row shares, even though those objects are
                // not remember keys.
                FavoriteMovieFocusHandler(
                    selectedItem,
                    coroutineScope,
                    instantHighlightedItem,
                    backgroundChangeJob,
                    highlightedItem
                )
            },
            useSimpleCards = useSimpleCards.value,
            useGoogleTvCards = useGoogleTvCards.value,
            lowPowerMode = lowPowerMode.value
        )
    }
}
