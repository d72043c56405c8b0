/*
 * Replaces the Compose-held media stream list with the given list; an empty list clears it.
 */
package com.cyteria.elefin.player.mpv

import androidx.compose.runtime.MutableState

import com.cyteria.elefin.jellyfin.MediaStream

fun applyMediaStreams(
    streams: List<MediaStream>,
    mediaStreams: MutableState<List<MediaStream>>
) {
    mediaStreams.value = streams
}
