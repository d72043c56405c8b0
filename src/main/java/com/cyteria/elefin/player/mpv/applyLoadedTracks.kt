/*
 * Copies a loaded track map and its audio and subtitle ids into Compose state holders, so anything
 * reading them sees the new values.
 */
package com.cyteria.elefin.player.mpv

import androidx.compose.runtime.MutableState

import `is`.xyz.mpv.MPVView

fun applyLoadedTracks(
    loadedTracks: Map<String, List<MPVView.Track>>,
    loadedAid: Int,
    loadedSid: Int,
    tracks: MutableState<Map<String, List<MPVView.Track>>>,
    currentAudioId: MutableState<Int>,
    currentSubtitleId: MutableState<Int>
) {
    tracks.value = loadedTracks
    currentAudioId.value = loadedAid
    currentSubtitleId.value = loadedSid
}
