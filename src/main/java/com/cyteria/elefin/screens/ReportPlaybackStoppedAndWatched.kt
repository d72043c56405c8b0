/*
 * Sends a playback-stopped report with the position and the selected audio and subtitle stream
 * indices. It then marks the item watched only when the caller flags playback as complete.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

suspend fun reportPlaybackStoppedAndWatched(
    apiService: JellyfinApiService,
    item: JellyfinItem,
    positionTicks: Long,
    isComplete: Boolean,
    currentAudioIndex: MutableState<Int?>,
    currentSubtitleIndex: MutableState<Int?>,
) {
    apiService.reportPlaybackStopped(
        itemId = item.id,
        positionTicks = positionTicks,
        audioStreamIndex = currentAudioIndex.value,
        subtitleStreamIndex = currentSubtitleIndex.value
    )

    // The watched mark is reached only if the stop report above returns without throwing.
    if (isComplete) {
        apiService.markAsWatched(item.id)
    }
}
