/*
 * Reports the playback position to the Jellyfin server at a fixed interval for as long as the
 * given scope stays active. Each round reads the shared Compose state and hands it to
 * reportProgress on the IO dispatcher.
 */
package com.cyteria.elefin.player.mpv

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal suspend fun progressReportLoop(
    scope: CoroutineScope,
    positionMs: MutableState<Long>,
    apiService: JellyfinApiService,
    itemId: String,
    isPlaying: MutableState<Boolean>,
    jellyfinAudioIdx: MutableState<Int>,
    jellyfinSubtitleIdx: MutableState<Int>
) {
    while (scope.isActive) {
        // The wait comes before the first report, so nothing is sent during the first ten seconds
        // of the loop.
        delay(10000)
        try {
            val posMs = positionMs.value
            // Jellyfin ticks are 100 ns units: 1 ms = 10,000 ticks
            val positionTicks = posMs * 10_000L
            // A position of zero skips the report, so nothing is sent before playback has
            // advanced.
            if (positionTicks > 0) {
                withContext(Dispatchers.IO) {
                    reportProgress(
                        apiService, itemId, positionTicks, isPlaying,
                        jellyfinAudioIdx, jellyfinSubtitleIdx, positionMs
                    )
                }
            }
        } catch (e: Exception) {
            // A failed report is only logged; the while condition is then checked again and the
            // next try comes ten seconds later.
            Log.w("MpvPlayer", "Error reporting progress", e)
        }
    }
}
