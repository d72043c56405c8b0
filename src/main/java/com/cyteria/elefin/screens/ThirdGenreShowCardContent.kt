/*
 * Renders one card of a genre row from a typed list of items. A click reports the item to
 * onItemClick with a null second argument. Gaining focus sets instantHighlightedItem at once. It
 * then cancels the job stored in backgroundChangeJob and stores a new job that sets
 * highlightedItem. The caller supplies all three holders, so every card using them shares one
 * highlight and one pending job. Focus loss changes nothing.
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
import kotlinx.coroutines.launch

class ThirdGenreShowCardContent(
    private val items: List<JellyfinItem>,
    private val apiService: JellyfinApiService,
    private val onItemClick: (JellyfinItem, String?) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val useSimpleCards: MutableState<Boolean>,
    private val useGoogleTvCards: MutableState<Boolean>,
    private val lowPowerMode: MutableState<Boolean>,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val highlightedItem: MutableState<JellyfinItem?>
) {
    /**
     * Called per visible index. An index outside items throws.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // Both lambdas are remembered and kept across recompositions until their keys change.
        JellyfinHorizontalCard(
            item,
            apiService,
            remember(onItemClick, item) {
                { onItemClick(item, null) }
            },
            remember(
                item,
                coroutineScope
            ) {
                { focused: Boolean ->
                    if (focused) {
                        // Highlight at once, then move the background in a job that the next focus cancels
                        instantHighlightedItem.value = item
                        // Cancelling a job that has not started stops it from running, so only the
                        // latest focus sets highlightedItem.
                        backgroundChangeJob.value?.cancel()
                        backgroundChangeJob.value = coroutineScope.launch {
                            highlightedItem.value = item
                        }
                    }
                }
            },
            useSimpleCards = useSimpleCards.value,
            useGoogleTvCards = useGoogleTvCards.value,
            lowPowerMode = lowPowerMode.value
        )
    }
}
