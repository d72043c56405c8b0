package com.cyteria.elefin.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope

/**
 * Renders the home-screen card at a given list index. The state holders are read on each
 * composition, so changing any of them recomposes the visible cards. Clicks open the item using
 * the context.
 */
class JellyfinHomeCardItemContent(
    private val items: List<Any>,
    private val apiService: JellyfinApiService,
    private val context: Context,
    private val scope: CoroutineScope,
    private val cacheLibraryImages: Boolean,
    private val reducePosterResolution: Boolean,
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
        // The flag states must hold Booleans and the refresh key an Int, or these casts throw. The
        // remember calls rebuild each action only when its keys change.
        JellyfinHorizontalCard(
            item = item,
            apiService = apiService,
            onItemClick = remember(item, context) { OpenItemAction(item, context) },
            onItemFocus = remember(item, scope) {
                HighlightItemAction(
                    item,
                    scope,
                    instantHighlightedItemDelegate,
                    originalEpisodeItemDelegate,
                    backgroundChangeJobDelegate,
                    highlightedItemDelegate
                )
            },
            cacheImages = cacheLibraryImages,
            reducePosterResolution = reducePosterResolution,
            isHomeScreenCard = true,
            useSimpleCards = useSimpleCards.value as Boolean,
            useGoogleTvCards = useGoogleTvCards.value as Boolean,
            lowPowerMode = lowPowerMode.value as Boolean,
            imageRefreshKey = imageRefreshKeyDelegate.value as Int,
        )
    }
}
