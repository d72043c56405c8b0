/*
 * Builds one queue row from the track at the index, marks it as current when the index equals
 * currentIndex, and gives it a click tied to that index.
 */
package com.cyteria.elefin.music.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.cyteria.elefin.music.model.Track

internal class QueueTrackItem(
    private val items: List<Track>,
    private val currentIndex: Int,
    private val onTrackClick: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val track = items[index]
        // The displayed position is one-based, so index 0 shows as 1.
        val position = index + 1
        val isCurrent = index == currentIndex
        val onClick = remember(onTrackClick, index) { QueueTrackClick(onTrackClick, index) }
        QueueTrackRow(track, position, isCurrent, onClick)
    }
}
