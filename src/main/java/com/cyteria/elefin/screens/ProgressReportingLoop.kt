/*
 * Sends the position, paused flag and chosen audio and subtitle stream indices to the Jellyfin
 * server until the shared initialized flag turns false. Player state is read on the main thread
 * and the request runs on the IO dispatcher.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Reports playback progress: first after 1s, then every 5s while the player is initialized.
internal suspend fun progressReportingLoop(
    playerInitializedState: MutableState<Boolean>,
    player: ExoPlayer,
    apiService: JellyfinApiService,
    item: JellyfinItem,
    currentAudioIndexState: MutableState<Int?>,
    currentSubtitleIndexState: MutableState<Int?>,
) {
    delay(1000)
    // The flag is read only before each pass; the delays are also where cancelling the calling
    // coroutine ends the loop.
    while (playerInitializedState.value) {
        try {
            val position = withContext(Dispatchers.Main) { player.currentPosition }
            // Milliseconds become 100-nanosecond ticks, so 1500 ms gives 15,000,000.
            val ticks = position * 10000
            val isPaused = withContext(Dispatchers.Main) { !player.isPlaying }
            // A zero position, such as before playback starts, sends nothing that pass.
            if (ticks > 0) {
                withContext(Dispatchers.IO) {
                    Log.d("JellyfinPlayer", "📊 Reporting progress: ${position}ms (${position/1000}s) paused=$isPaused")
                    val ok = apiService.reportPlaybackProgress(
                        item.id, ticks, isPaused = isPaused, audioStreamIndex = currentAudioIndexState.value, subtitleStreamIndex = currentSubtitleIndexState.value
                    )
                    if (ok) Log.d("JellyfinPlayer", "✅ Progress reported successfully (A:${currentAudioIndexState.value}, S:${currentSubtitleIndexState.value})")
                    else Log.w("JellyfinPlayer", "❌ Progress report failed")
                }
            } else {
                Log.d("JellyfinPlayer", "⏭️ Skipping progress report - position is 0")
            }
        } catch (e: Exception) {
            // Any failure is logged and the loop still waits 5s and tries again.
            Log.w("JellyfinPlayer", "Error reporting playback progress", e)
        }
        delay(5000)
    }
}
