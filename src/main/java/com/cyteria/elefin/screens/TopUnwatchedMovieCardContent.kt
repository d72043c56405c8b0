/*
 * Renders one card of the top unwatched movies row from a typed list. Clicking calls onItemClick
 * through a TopUnwatchedMovieClickAction, which passes the item and 0. Focus goes to a
 * TopUnwatchedMovieFocusHandler built with the scope and the three shared holders. Both objects
 * are remembered per item, and the display settings are read from state.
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

class TopUnwatchedMovieCardContent(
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
        // Throws when index lies outside items.
        val selectedItem = items[index]
        JellyfinHorizontalCard(
            item = selectedItem,
            apiService = apiService,
            onClick = remember(selectedItem, onItemClick) { TopUnwatchedMovieClickAction(onItemClick, selectedItem) },
            onFocus = remember(selectedItem, coroutineScope) {
                // Keyed on the item and the scope only. Holders passed later reach it only after a
                // key changes.
                TopUnwatchedMovieFocusHandler(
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
