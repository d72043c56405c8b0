/*
 * Draws the card for one index of a lazy row through JellyfinHorizontalCard. Clicks go through
 * RecentlyWatchedMovieClickAction, which calls onItemClick with the item and 0. Focus goes through
 * RecentlyWatchedMovieFocusHandler, which sets the instant highlight at once and sets the
 * highlighted item after 1000 ms, in a job that the next focus cancels. Both callbacks are
 * remembered by their keys so recompositions reuse them. The highlight states are shared across
 * every card of this instance.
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

class RecentlyWatchedMovieCardContent(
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
        // An index outside items throws before anything is drawn.
        val selectedItem = items[index]
        JellyfinHorizontalCard(
            item = selectedItem,
            apiService = apiService,
            onClick = remember(onItemClick, selectedItem) { RecentlyWatchedMovieClickAction(onItemClick, selectedItem) },
            onFocus = remember(selectedItem, coroutineScope) {
                RecentlyWatchedMovieFocusHandler(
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
