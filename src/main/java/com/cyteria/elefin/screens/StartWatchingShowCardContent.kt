/*
 * Renders one card of a lazy row from an untyped list. It casts the item at index to JellyfinItem.
 * It then hands the card a remembered StartWatchingShowClick and a remembered
 * StartWatchingShowFocusHandler. The focus handler gets the coroutine scope and the three shared
 * states, so all cards built from the same states write to the same holders. The display settings
 * are read from state on each composition.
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

class StartWatchingShowCardContent(
    private val items: List<Any>,
    private val apiService: JellyfinApiService,
    private val onItemClick: (Any?, Any?) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val useSimpleCards: MutableState<Boolean>,
    private val useGoogleTvCards: MutableState<Boolean>,
    private val lowPowerMode: MutableState<Boolean>,
    private val instantHighlightedItemDelegate: MutableState<JellyfinItem?>,
    private val backgroundChangeJobDelegate: MutableState<Job?>,
    private val highlightedItemDelegate: MutableState<JellyfinItem?>,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        // Throws ClassCastException when the entry is not a JellyfinItem.
        val current = items[index] as JellyfinItem
        // The same click object is reused until onItemClick or the item changes.
        val onClick = remember(onItemClick, current) { StartWatchingShowClick(onItemClick, current) }
        val onFocusChanged =
            remember(current, coroutineScope) {
                StartWatchingShowFocusHandler(
                    current,
                    coroutineScope,
                    instantHighlightedItemDelegate,
                    backgroundChangeJobDelegate,
                    highlightedItemDelegate
                )
            }
        JellyfinHorizontalCard(
            item = current,
            apiService = apiService,
            onClick = onClick,
            onFocus = onFocusChanged,
            useSimpleCards = useSimpleCards.value,
            useGoogleTvCards = useGoogleTvCards.value,
            lowPowerMode = lowPowerMode.value,
        )
    }
}
