/*
 * Sets the player's subtitle track to the matched track, copies its id into Compose state and logs
 * the choice.
 */
package com.cyteria.elefin.player.mpv

import android.util.Log

import androidx.compose.runtime.MutableState

import `is`.xyz.mpv.MPVView

fun selectBestSubtitle(
    mpv: MPVView,
    bestMatch: MPVView.Track,
    currentSubtitleId: MutableState<Int>
): Int {
    mpv.sid = bestMatch.mpvId
    currentSubtitleId.value = bestMatch.mpvId
    // The returned value is the result of Log.d, not the track id.
    return Log.d("MpvTvPlayer", "Matched and selected subtitle: ${bestMatch.name} (id=${bestMatch.mpvId})")
}
