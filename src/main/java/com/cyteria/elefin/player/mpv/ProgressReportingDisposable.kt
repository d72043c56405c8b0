/*
 * Cleanup returned from a Compose DisposableEffect. When the effect leaves composition, it stops
 * the periodic reporting job and sends one final stopped report, which may also mark the item
 * watched. Position and duration are read before the launch, so the report uses the values from
 * the moment of disposal even if the state changes afterwards.
 */
package com.cyteria.elefin.player.mpv

import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ProgressReportingDisposable(
    private val apiService: JellyfinApiService?,
    private val itemId: String,
    private val scope: CoroutineScope,
    private val progressReportingJob: MutableState<Job?>,
    private val currentPositionMs: MutableState<Long>,
    private val durationMs: MutableState<Long>,
    private val currentJellyfinAudioIndex: MutableState<Int>,
    private val currentJellyfinSubtitleIndex: MutableState<Int>
) : DisposableEffectResult {
    override fun dispose() {
        // The periodic job is cancelled before the stop report is launched.
        progressReportingJob.value?.cancel()

        val finalPosition = currentPositionMs.value
        val finalDuration = durationMs.value
        // With no service or an empty item id, nothing is reported, but the job above is still
        // cancelled.
        if (apiService != null && itemId.isNotEmpty()) {
            // dispose cannot suspend, so the work is launched in the given scope and runs only
            // while that scope is active.
            scope.launch {
                try {
                    // This is the same milliseconds-to-ticks conversion as the periodic loop:
                    // 90,000 ms becomes 900,000,000 ticks.
                    val positionTicks = finalPosition * 10_000L
                    withContext(Dispatchers.IO) {
                        reportStoppedAndMarkWatched(
                            apiService, itemId, positionTicks, finalDuration,
                            finalPosition, currentJellyfinAudioIndex, currentJellyfinSubtitleIndex
                        )
                    }
                } catch (e: Exception) {
                    Log.w("MpvPlayer", "Error reporting stopped", e)
                }
            }
        }
    }
}
