/*
 * Draws one entry of a lazy row as a horizontal card with progress, forwarding clicks to an
 * external callback through ItemClickAction. Focus goes to a highlight action that, unlike the
 * plain home cards, also takes the API service. Display settings come from shared MutableState
 * holders, and there are no image-caching or poster-resolution options.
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

class JellyfinProgressCardItemContent(
    private val items: List<Any>,
    private val apiService: JellyfinApiService,
    private val onItemClick: (JellyfinItem, Long) -> Unit,
    private val scope: CoroutineScope,
    private val useSimpleCards: MutableState<Boolean>,
    private val useGoogleTvCards: MutableState<Boolean>,
    private val lowPowerMode: MutableState<Boolean>,
    private val instantHighlightedItemDelegate: MutableState<JellyfinItem?>,
    private val originalEpisodeItemDelegate: MutableState<JellyfinItem?>,
    private val backgroundChangeJobDelegate: MutableState<Job?>,
    private val highlightedItemDelegate: MutableState<JellyfinItem?>,
    private val imageRefreshKeyDelegate: MutableState<Long>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws if index lies outside items or the entry is not a JellyfinItem.
        val item = items[index] as JellyfinItem
        JellyfinHorizontalCardWithProgress(
            item = item,
            apiService = apiService,
            onClick = remember(item, onItemClick) { ItemClickAction(item, onItemClick) },
            onFocus = remember(item, scope, apiService) {
                // apiService is a remember key because the action captures it, so a new service
                // instance yields a new action.
                HighlightItemWithServiceAction(
                    item,
                    scope,
                    instantHighlightedItemDelegate,
                    originalEpisodeItemDelegate,
                    backgroundChangeJobDelegate,
                    apiService,
                    highlightedItemDelegate
                )
            },
            useSimpleCards = useSimpleCards.value,
            useGoogleTvCards = useGoogleTvCards.value,
            lowPowerMode = lowPowerMode.value,
            imageRefreshKey = imageRefreshKeyDelegate.value
        )
    }
}
