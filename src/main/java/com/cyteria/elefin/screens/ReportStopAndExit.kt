/*
 * Ends playback by reading the player's position and duration and reporting the stop on the IO
 * dispatcher, with the watched mark sent once 90 percent has been played. It then navigates back
 * on the Main dispatcher. Report failures are logged and swallowed, so the back navigation still
 * runs.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun reportStopAndExit(
    player: ExoPlayer,
    apiService: JellyfinApiService,
    item: JellyfinItem,
    currentAudioIndex: MutableState<Int?>,
    currentSubtitleIndex: MutableState<Int?>,
    onBack: () -> Unit,
) {
    try {
        val positionMs = player.currentPosition
        // With a non-positive duration the item never counts as complete; with 600000 ms,
        // completion starts at 540000 ms.
        val durationMs = player.duration
        // Treat playback as complete once 90% of the duration has been reached
        val isComplete =
                durationMs > 0 && player.currentPosition >= durationMs * 0.9

        withContext(Dispatchers.IO) {
            // Milliseconds times 10000 gives 100-nanosecond ticks, so 1500 ms becomes 15,000,000
            // ticks.
            reportPlaybackStoppedAndWatched(
                apiService,
                item,
                positionMs * 10000,
                isComplete,
                currentAudioIndex,
                currentSubtitleIndex,
            )
        }
    } catch (e: Exception) {
        Log.w("JellyfinPlayer", "Error reporting playback stopped", e)
    }

    // Switch to Main dispatcher for UI navigation
    withContext(Dispatchers.Main) {
        callOnBack(onBack)
    }
}
