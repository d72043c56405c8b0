/*
 * Sets the player's audio track to the matched track, copies its id into Compose state and logs
 * the choice.
 */
package com.cyteria.elefin.player.mpv

import android.util.Log

import androidx.compose.runtime.MutableState

import `is`.xyz.mpv.MPVView

fun selectBestAudio(
    mpv: MPVView,
    bestMatch: MPVView.Track,
    currentAudioId: MutableState<Int>
): Int {
    mpv.aid = bestMatch.mpvId
    currentAudioId.value = bestMatch.mpvId
    // The returned value is the result of Log.d, not the track id.
    return Log.d("MpvTvPlayer", "Matched and selected audio: ${bestMatch.name} (id=${bestMatch.mpvId})")
}
