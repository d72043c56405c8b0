/*
 * Focus callback for one card. On gaining focus it marks the item as instantly highlighted and
 * replaces the shared background job with one running RecentlyWatchedMovieHighlightDelay; losing
 * focus does nothing.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class RecentlyWatchedMovieFocusHandler(
    private val item: JellyfinItem,
    private val scope: CoroutineScope,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val highlightedItem: MutableState<JellyfinItem?>
) : (Boolean) -> Unit {

    override fun invoke(isFocused: Boolean) {
        if (isFocused) {
            instantHighlightedItem.value = item

            // Cancelling before replacing means only the latest focused card can reach its delayed
            // highlight write.
            backgroundChangeJob.value?.cancel()
            backgroundChangeJob.value =
                scope.launch(block = RecentlyWatchedMovieHighlightDelay(
                    item = item,
                    highlightedItem = highlightedItem
                ))
        }
    }
}
