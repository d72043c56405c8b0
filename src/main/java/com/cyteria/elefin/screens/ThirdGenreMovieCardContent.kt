/*
 * Renders one card of a lazy row. It casts the item at index to JellyfinItem and wires a
 * remembered click built by itemClickLambda. It also wires a remembered
 * ErasedStateHighlightAction, which receives the scope and the three shared states. The display
 * settings are read from state, so changing any of them recomposes the card.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope

/**
 * The highlight and job holders are typed Any?, so any value may be stored in them.
 */
class ThirdGenreMovieCardContent(
    private val items: List<Any?>,
    private val apiService: JellyfinApiService,
    private val onItemClick: (Any, Any?) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val useSimpleCards: MutableState<Boolean>,
    private val useGoogleTvCards: MutableState<Boolean>,
    private val lowPowerMode: MutableState<Boolean>,
    private val instantHighlightedItemDelegate: MutableState<Any?>,
    private val backgroundChangeJobDelegate: MutableState<Any?>,
    private val highlightedItemDelegate: MutableState<Any?>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException when the entry is null or not a JellyfinItem.
        val item = items[index] as JellyfinItem
        JellyfinHorizontalCard(
            item = item,
            apiService = apiService,
            onClick = remember(onItemClick, item) {
                // Rebuilt only when onItemClick or the item changes; otherwise the card sees the
                // same instance.
                itemClickLambda(
                    onItemClick = onItemClick,
                    item = item
                )
            },
            onFocus = remember(item, coroutineScope) {
                // Keyed on the item and the scope only. New state holders reach it only after one
                // of those changes.
                ErasedStateHighlightAction(
                    item = item,
                    coroutineScope = coroutineScope,
                    instantHighlightedItem = instantHighlightedItemDelegate,
                    backgroundChangeJob = backgroundChangeJobDelegate,
                    highlightedItem = highlightedItemDelegate
                )
            },
            useSimpleCards = useSimpleCards.value,
            useGoogleTvCards = useGoogleTvCards.value,
            lowPowerMode = lowPowerMode.value,
        )
    }
}
