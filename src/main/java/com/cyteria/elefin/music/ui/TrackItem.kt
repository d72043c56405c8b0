/*
 * Shows the track at a list index as a numbered row that starts top-track playback from it when
 * clicked.
 */
package com.cyteria.elefin.music.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.cyteria.elefin.music.model.Track

@Composable
private fun LazyItemScope.TrackItem(
    items: List<Track>,
    context: Context,
    topTracks: MutableState<List<Track>>,
    index: Int,
) {
    val track = items[index]
    val i = topTracks.value.indexOf(track)
    // Keyed only on the context and the track; the handler reads the top-track state when clicked.
    val onClick = remember(context, track) { PlayTopTrack(context, track, topTracks) }
    // The number shown is the track's 1-based top-track position: position 0 shows 1, and a track
    // not in the list shows 0.
    TrackRow(track, i + 1, onClick)
}
