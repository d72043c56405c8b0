/*
 * Renders one card of a lazy row from its index. The item at that index is drawn by
 * JellyfinHorizontalCard, with a click callback built by itemClickLambda and a focus callback
 * built by DelayedHighlightFocusHandler. Both callbacks are kept with remember, so recomposition
 * reuses them until their keys change. The three highlight states belong to this instance, so
 * every card it draws shares them. The three display flags are read during composition, so
 * changing any of them redraws the card.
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

class FirstGenreMovieCardContent(
    private val items: List<JellyfinItem>,
    private val apiService: JellyfinApiService,
    private val onItemClick: (JellyfinItem, String?) -> Unit,
    private val scope: CoroutineScope,
    private val useSimpleCards: MutableState<Boolean>,
    private val useGoogleTvCards: MutableState<Boolean>,
    private val lowPowerMode: MutableState<Boolean>,
    private val instantHighlightedItemDelegate: MutableState<JellyfinItem?>,
    private val backgroundChangeJobDelegate: MutableState<Job?>,
    private val highlightedItemDelegate: MutableState<JellyfinItem?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        JellyfinHorizontalCard(
            item = item,
            apiService = apiService,
            onClick = remember(onItemClick, item) {
                itemClickLambda(
                    onItemClick,
                    item
                )
            },
            onFocus = remember(item, this.scope) {
                DelayedHighlightFocusHandler(
                    item,
                    this.scope,
                    instantHighlightedItemDelegate,
                    backgroundChangeJobDelegate,
                    highlightedItemDelegate
                )
            },
            useSimpleCards = useSimpleCards.value,
            useGoogleTvCards = useGoogleTvCards.value,
            lowPowerMode = lowPowerMode.value
        )
    }
}
