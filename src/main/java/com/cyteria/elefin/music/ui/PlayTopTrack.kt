/*
 * Click handler that plays the whole top-track list, starting at the position of the track it
 * holds.
 */
package com.cyteria.elefin.music.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.music.model.Track

internal class PlayTopTrack(
    private val context: Context,
    private val track: Track,
    private val topTracks: MutableState<List<Track>>,
) : () -> Unit {
    override fun invoke() {
        // The position is looked up when the click happens, from the list's value at that moment;
        // a track no longer in the list gives -1.
        startPlayback(context, topTracks.value, topTracks.value.indexOf( track))
    }
}
