/*
 * Sends one progress update for the item. It turns the playing state into a paused flag and the
 * stored track indexes into optional stream indexes.
 */
package com.cyteria.elefin.player.mpv

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService

internal suspend fun reportProgress(
    apiService: JellyfinApiService,
    itemId: String,
    positionTicks: Long,
    isPlaying: MutableState<Boolean>,
    jellyfinAudioIdx: MutableState<Int>,
    jellyfinSubtitleIdx: MutableState<Int>,
    positionMs: MutableState<Long>
) {
    val isPaused = !isPlaying.value
    // A value of -1 means no track is chosen and is sent as null; any other value, including 0, is
    // passed on unchanged.
    val audioIdx = if (jellyfinAudioIdx.value != -1) jellyfinAudioIdx.value else null
    val subIdx = if (jellyfinSubtitleIdx.value != -1) jellyfinSubtitleIdx.value else null

    apiService.reportPlaybackProgress(
        itemId = itemId,
        positionTicks = positionTicks,
        isPaused = isPaused,
        audioStreamIndex = audioIdx,
        subtitleStreamIndex = subIdx
    )
    // The log reads the states again, so it can show newer values than the ones that were sent.
    Log.d("MpvPlayer", "Reported progress: ${positionMs.value}ms (A:${jellyfinAudioIdx.value}, S:${jellyfinSubtitleIdx.value})")
}
