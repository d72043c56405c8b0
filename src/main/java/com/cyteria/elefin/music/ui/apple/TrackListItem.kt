/*
 * Draws one track row in a lazy list. The item at index is cast to Track and shown with its
 * 1-based position in topTracks. A click starts playback of the whole topTracks list at that
 * track.
 */
package com.cyteria.elefin.music.ui.apple

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.cyteria.elefin.music.model.Track
import com.cyteria.elefin.music.ui.startPlayback

@Composable
internal fun TrackListItem(
    lazyItemScope: LazyItemScope,
    index: Int,
    items: List<Any?>,
    context: Context,
    topTracks: MutableState<List<Track>>
) {
    val track = items[index] as Track
    // indexOf compares by equality and returns the first match. For example, a track at position 2
    // shows number 3, and a track not in topTracks gives -1 + 1 = 0.
    val trackNumber = topTracks.value.indexOf(track) + 1
    
    AppleArtistTrackRow(
        track = track,
        trackNumber = trackNumber,
        onClick = { startPlayback(context, topTracks.value, topTracks.value.indexOf(track)) }
    )
}
