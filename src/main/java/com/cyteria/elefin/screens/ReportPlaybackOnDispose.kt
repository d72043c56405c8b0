/*
 * Reports where playback stopped when the player screen is disposed, reading the player state on
 * the main thread and calling the server on the IO dispatcher. Exceptions are logged rather than
 * thrown.
 */
package com.cyteria.elefin.screens

import android.util.Log

import androidx.media3.exoplayer.ExoPlayer

import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun reportPlaybackOnDispose(
    player: ExoPlayer,
    jellyfinApiService: JellyfinApiService,
    currentItem: JellyfinItem
) {
    try {
        // Player state must be read on the main thread
        val currentPositionMs = withContext(Dispatchers.Main) {
            try {
                player.currentPosition
            } catch (e: Exception) {
                0L
            }
        }

        val totalDurationMs = withContext(Dispatchers.Main) {
            try {
                player.duration
            } catch (e: Exception) {
                0L
            }
        }

        // A failed read above yields 0, and an unknown duration is negative, so both cases skip
        // reporting.
        if (currentPositionMs <= 0 || totalDurationMs <= 0) {
            return
        }

        // Convert milliseconds to ticks (Long arithmetic)
        val positionTicks = currentPositionMs * 10_000L

        // For example, 5,400,000 ms played of a 6,000,000 ms item meets the 90% limit.
        val isWatched = currentPositionMs >= totalDurationMs * 0.9

        // Network operations on IO thread
        withContext(Dispatchers.IO) {
            // If this call throws, markAsWatched is skipped and the outer catch logs the error.
            jellyfinApiService.reportPlaybackStopped(currentItem.id, positionTicks)

            // Mark as watched if at least 90% was played
            if (isWatched) {
                jellyfinApiService.markAsWatched(currentItem.id)
                Log.d("JellyfinPlayer", "🧹 Marked as watched on dispose")
            }
        }

    } catch (e: Exception) {
        Log.w("JellyfinPlayer", "🧹 Error in dispose reporting", e)
    }
}
