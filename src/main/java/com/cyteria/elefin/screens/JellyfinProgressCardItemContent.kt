package com.cyteria.elefin.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope

/**
 * Renders the card with progress at a given list index. Clicks are passed to the supplied
 * onItemClick callback.
 */
class JellyfinProgressCardItemContent(
    private val items: List<Any>,
    private val apiService: JellyfinApiService,
    private val onItemClick: (JellyfinApiService, JellyfinItem) -> Unit,
    private val scope: CoroutineScope,
    private val useSimpleCards: MutableState<Any>,
    private val useGoogleTvCards: MutableState<Any>,
    private val lowPowerMode: MutableState<Any>,
    private val instantHighlightedItemDelegate: MutableState<Any>,
    private val originalEpisodeItemDelegate: MutableState<Any>,
    private val backgroundChangeJobDelegate: MutableState<Any>,
    private val highlightedItemDelegate: MutableState<Any>,
    private val imageRefreshKeyDelegate: MutableState<Any>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        // Every entry in items must be a JellyfinItem, or the cast throws. An index outside items
        // also throws.
        val item = items[p2] as JellyfinItem
        // The flag states must hold Booleans and the refresh key an Int, or these casts throw.
        JellyfinHorizontalCardWithProgress(
            item = item,
            apiService = apiService,
            onItemClick = remember(item, onItemClick) { ItemClickAction(item, onItemClick) },
            onItemFocus = remember(item, scope, apiService) {
                // apiService is a remember key because this action captures it. A new service
                // instance rebuilds the action.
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
            useSimpleCards = useSimpleCards.value as Boolean,
            useGoogleTvCards = useGoogleTvCards.value as Boolean,
            lowPowerMode = lowPowerMode.value as Boolean,
            imageRefreshKey = imageRefreshKeyDelegate.value as Int
        )
    }
}
