/*
 * Renders one entry of the movies library list as a horizontal card, giving it a click action for
 * the item and a focus handler that is given the shared highlight states and the background-change
 * job.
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
 * Content for an item in the movies library list
 */
@Composable
internal fun LazyItemScope.MoviesLibraryItemContent(
    items: List<JellyfinItem>,
    index: Int,
    apiService: JellyfinApiService,
    onItemClick: (JellyfinItem, Long?) -> Unit,
    scope: CoroutineScope,
    useSimpleCards: MutableState<Boolean>,
    useGoogleTvCards: MutableState<Boolean>,
    lowPowerMode: MutableState<Boolean>,
    instantHighlightedItem: MutableState<JellyfinItem?>,
    backgroundChangeJob: MutableState<Job?>,
    highlightedItem: MutableState<JellyfinItem?>
) {
    // The index must be valid for items, or this lookup throws.
    val item = items[index]

    // Handlers are kept across recompositions until their inputs change
    val onClick = remember(onItemClick, item) { FourthGenreMovieClickAction(onItemClick, item) }
    // Keyed only on item and scope, so passing different state holders alone keeps the earlier
    // handler.
    val onHighlight = remember(item, scope) {
        DelayedHighlightFocusHandler(
            item, scope, instantHighlightedItem,
            backgroundChangeJob, highlightedItem
        )
    }

    // Reading the three card flags through value here makes this item recompose whenever any of
    // them changes.
    JellyfinHorizontalCard(
        item = item,
        apiService = apiService,
        onClick = onClick,
        onFocus = onHighlight,
        useSimpleCards = useSimpleCards.value,
        useGoogleTvCards = useGoogleTvCards.value,
        lowPowerMode = lowPowerMode.value
    )
}
