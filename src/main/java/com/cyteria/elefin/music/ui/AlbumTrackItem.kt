/*
 * Builds one album track row: takes the Track at the index, marks it current and playing by
 * comparing its id with currentTrackId, and passes a click callback that reports that index back.
 */
package com.cyteria.elefin.music.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.cyteria.elefin.music.model.Track

/**
 * Renders one row of the album track list, numbered from 1.
 */
internal class AlbumTrackItem(
    private val items: List<Any?>,
    private val currentTrackId: String?,
    private val isPlaying: Boolean,
    private val onTrackClick: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the item at this index is not a Track.
        val track = items[index] as Track
        val isCurrent = track.id == currentTrackId
        // A matching track while paused gets isCurrentTrack true but isPlaying false.
        val isPlayingThis = isPlaying && track.id == currentTrackId
        AlbumTrackRow(
            track = track,
            trackNumber = index + 1,
            isCurrentTrack = isCurrent,
            isPlaying = isPlayingThis,
            onClick = { onTrackClick(index) },
        )
    }
}
