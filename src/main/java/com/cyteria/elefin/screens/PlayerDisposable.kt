/*
 * Tears down playback when the player screen's effect leaves composition. Both job states are
 * cancelled and cleared first in every case. If the autoplay flag is set, the rest is skipped
 * because the player is treated as already released. Otherwise a final playback report is launched
 * on GlobalScope so it outlives the disposed composition, and then the GL surface and the player
 * are released.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.player.GLVideoSurfaceView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class PlayerDisposable(
    private val glSurfaceViewRefState: MutableState<GLVideoSurfaceView?>,
    private val player: ExoPlayer,
    private val isAutoPlayingNextState: MutableState<Boolean>,
    private val progressReportingJobState: MutableState<Job?>,
    private val countdownJobState: MutableState<Job?>,
    private val apiService: JellyfinApiService,
    private val item: JellyfinItem
) : DisposableEffectResult {
    override fun dispose() {
        Log.d("JellyfinPlayer", "🧹 onDispose: (isAutoPlayingNext=${isAutoPlayingNextState.value})")
        progressReportingJobState.value?.cancel()
        progressReportingJobState.value = null
        countdownJobState.value?.cancel()
        countdownJobState.value = null

        // Checked only after the jobs are stopped, so an autoplay hand-off still halts progress
        // reporting and the countdown.
        if (isAutoPlayingNextState.value) {
            Log.d("JellyfinPlayer", "🧹 Skipping dispose - autoplay already released player")
            return
        }

        GlobalScope.launch {
            reportPlaybackOnDispose(player, apiService, item)
        }

        glSurfaceViewRefState.value?.release()
        glSurfaceViewRefState.value = null

        // The surface is cleared before release; an exception from a player that was already
        // released is logged, not thrown.
        try {
            player.clearVideoSurface()
            player.release()
            Log.d("JellyfinPlayer", "🧹 Player released")
        } catch (e: Exception) {
            Log.w("JellyfinPlayer", "🧹 Player may already be released", e)
        }
    }
}
