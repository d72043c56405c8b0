/*
 * Tells the server that playback started at the resume position, with the initial stream choices,
 * then marks the start as reported.
 */
package com.cyteria.elefin.player.mpv

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService

internal suspend fun reportStartOnResume(
    resumePositionMs: Long,
    apiService: JellyfinApiService,
    itemId: String,
    initialAudioStreamIndex: Int,
    initialSubtitleStreamIndex: Int,
    hasReportedStart: MutableState<Boolean>
) {
    // Ten thousand ticks per millisecond, so 1500 ms gives 15,000,000 ticks.
    val ticks = resumePositionMs * 10000
    // An index of -1 is sent as null.
    val audioIdx = if (initialAudioStreamIndex != -1) initialAudioStreamIndex else null
    val subIdx = if (initialSubtitleStreamIndex != -1) initialSubtitleStreamIndex else null
    apiService.reportPlaybackStart(itemId, ticks, audioIdx, subIdx)
    hasReportedStart.value = true
}
