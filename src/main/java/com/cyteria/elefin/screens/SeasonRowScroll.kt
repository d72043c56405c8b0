/*
 * Suspend block that animates the season row to the selected season's index. It does nothing for a
 * negative index or an empty season list.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.lazy.LazyListState
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope

internal class SeasonRowScroll(
    private val selectedSeasonIndex: Int,
    private val seasons: List<JellyfinItem>,
    private val seasonRowState: LazyListState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (selectedSeasonIndex >= 0 && !seasons.isEmpty()) {
            seasonRowState.animateScrollToItem(selectedSeasonIndex)
        }
    }
}
