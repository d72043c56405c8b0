/*
 * Draws one entry of a lazy row as a horizontal card, turning a list index into a JellyfinItem and
 * handing it to JellyfinHorizontalCard with click and focus actions. The instance is built once
 * with the list, service, callback and shared MutableState holders, then invoked once per index.
 * Every card built from the same holders passes those same holders to its focus handler.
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

/**
 * Renders a horizontal card at a given list index. Clicks go to the supplied onItemClick with the
 * item and the start position 0.
 */
class DefaultJellyfinHomeCardItemContent(
    private val items: List<Any>,
    private val apiService: JellyfinApiService,
    private val onItemClick: (JellyfinItem, Long) -> Unit,
    private val scope: CoroutineScope,
    private val cacheLibraryImages: Boolean,
    private val reducePosterResolution: Boolean,
    private val useSimpleCards: MutableState<Boolean>,
    private val useGoogleTvCards: MutableState<Boolean>,
    private val lowPowerMode: MutableState<Boolean>,
    private val instantHighlightedItemDelegate: MutableState<JellyfinItem?>,
    private val originalEpisodeItemDelegate: MutableState<JellyfinItem?>,
    private val backgroundChangeJobDelegate: MutableState<Job?>,
    private val highlightedItemDelegate: MutableState<JellyfinItem?>,
    private val imageRefreshKeyDelegate: MutableState<Long>,
) {
    /**
     * Reading each MutableState value here makes the card recompose when those settings change;
     * cacheLibraryImages and reducePosterResolution are plain values fixed at construction.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie inside items and select a JellyfinItem: with 4 entries, index 4
        // throws IndexOutOfBoundsException, and any other entry type throws ClassCastException.
        val item = items[index] as JellyfinItem
        // A new onItemClick instance rebuilds the click action.
        JellyfinHorizontalCard(
            item = item,
            apiService = apiService,
            onClick = remember(onItemClick, item) { ReversedItemClickAction(onItemClick, item) },
            onFocus = remember(item, scope) {
                // The handler is rebuilt only when item or scope changes; it receives the state
                // holders themselves rather than their values.
                HighlightChangeHandler(
                    item,
                    scope,
                    instantHighlightedItemDelegate,
                    originalEpisodeItemDelegate,
                    backgroundChangeJobDelegate,
                    highlightedItemDelegate
                )
            },
            cacheLibraryImages = cacheLibraryImages,
            reducePosterResolution = reducePosterResolution,
            useSimpleCards = useSimpleCards.value,
            useGoogleTvCards = useGoogleTvCards.value,
            lowPowerMode = lowPowerMode.value,
            imageRefreshKey = imageRefreshKeyDelegate.value,
        )
    }

}
