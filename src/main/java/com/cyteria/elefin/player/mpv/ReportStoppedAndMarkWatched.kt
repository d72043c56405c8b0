/*
 * Sends the final stopped report for an item. It then marks the item watched on the server when
 * the last position was far enough into the duration.
 */
package com.cyteria.elefin.player.mpv

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService

internal suspend fun reportStoppedAndMarkWatched(
    apiService: JellyfinApiService,
    itemId: String,
    positionTicks: Long,
    finalDuration: Long,
    finalPosition: Long,
    jellyfinAudioIdx: MutableState<Int>,
    jellyfinSubtitleIdx: MutableState<Int>
) {
    // As in reportProgress, -1 becomes null and any other index is sent as is.
    val audioIdx = if (jellyfinAudioIdx.value != -1) jellyfinAudioIdx.value else null
    val subIdx = if (jellyfinSubtitleIdx.value != -1) jellyfinSubtitleIdx.value else null

    apiService.reportPlaybackStopped(
        itemId = itemId,
        positionTicks = positionTicks,
        audioStreamIndex = audioIdx,
        subtitleStreamIndex = subIdx
    )

    // Playback that reached 90% of the duration counts as watched
    val countsAsWatched = if (finalDuration > 0 && finalPosition >= finalDuration * 0.9) {
        true
    } else {
        false
    }

    // For a 3,600,000 ms duration the threshold is 3,240,000 ms; a duration of 0 never marks the
    // item watched.
    if (countsAsWatched) {
        // This is reached only after the stopped report returned; if that call throws, marking is
        // skipped.
        apiService.markAsWatched(itemId)
        Log.d("MpvPlayer", "Marked as watched")
    }
}
