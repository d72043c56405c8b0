/*
 * Polls an mpv view once a second and mirrors its playback state into Compose state holders until
 * the coroutine is cancelled. Properties are read on the caller's dispatcher, and all state writes
 * then happen together on Dispatchers.Main. Pause, position, duration and end-of-file are read on
 * every pass. Tracks, speed and selected audio and subtitle ids are read only every fifth pass,
 * and tracks are reloaded when mpv's count differs from the known one. Reaching end of file calls
 * onBack instead of updating any state.
 */
package com.cyteria.elefin.player.mpv

import android.util.Log
import androidx.compose.runtime.MutableState
import `is`.xyz.mpv.MPVLib
import `is`.xyz.mpv.MPVView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.pollMpvPlayback(
    mpvViewRef: MutableState<MPVView?>,
    onBack: () -> Unit,
    isPlaying: MutableState<Boolean>,
    currentPositionMs: MutableState<Long>,
    durationMs: MutableState<Long>,
    isBuffering: MutableState<Boolean>,
    playbackSpeed: MutableState<Double>,
    currentAudioId: MutableState<Int>,
    currentSubtitleId: MutableState<Int>,
    tracks: MutableState<Map<String, List<MPVView.Track>>>
) {
    var loopCounter = 0
    while (isActive) {
        delay(1000)
        
        // A missing view skips the pass before loopCounter is incremented, so the fifth-pass
        // cadence only counts passes that had a view.
        val mpv = mpvViewRef.value ?: continue
        
        try {
            val paused = mpv.paused ?: false
            val timePos = mpv.timePos ?: 0.0
            // Seconds become milliseconds truncated toward zero, e.g. 12.3456 s gives 12345 ms.
            val currentMs = (timePos * 1000).toLong()
            val duration = mpv.duration ?: 0.0
            val durationMsValue = (duration * 1000).toLong()
            val eofReached = mpv.eofReached ?: false
            
            var newTracks: Map<String, List<MPVView.Track>>? = null
            var newPlaybackSpeed = 1.0
            var newAudioId = -1
            var newSubtitleId = -1

            // Track list, speed and selected tracks are refreshed on every fifth poll only
            if (loopCounter % 5 == 0) {
                val currentTrackCount = MPVLib.getPropertyInt("track-list/count") ?: 0
                // Tracks of every type are counted, except those whose mpvId is -1.
                val knownTrackCount = mpv.tracks.values.flatten().count { it.mpvId != -1 }
                
                if (currentTrackCount != knownTrackCount) {
                    Log.d("MpvTvPlayer", "Track count mismatch (MPV: $currentTrackCount, Known: $knownTrackCount). Reloading tracks.")
                    mpv.loadTracks()
                }

                // toList copies each list, so later changes to mpv.tracks do not alter the map
                // handed to the state.
                newTracks = mpv.tracks.mapValues { it.value.toList() }
                if (mpv.tracks.isNotEmpty()) {
                    newPlaybackSpeed = mpv.playbackSpeed ?: 1.0
                    newAudioId = mpv.aid
                    newSubtitleId = mpv.sid
                }
            }
            
            withContext(Dispatchers.Main) {
                if (eofReached) {
                    Log.d("MpvTvPlayer", "EOF reached")
                    onBack()
                    return@withContext
                }
                
                isPlaying.value = !paused
                currentPositionMs.value = currentMs
                durationMs.value = durationMsValue
                
                // This only ever clears the buffering flag, once a positive duration is known;
                // nothing here sets it back to true.
                if (durationMsValue > 0) {
                    isBuffering.value = false
                }

                // While mpv.tracks is empty, the default speed of 1.0 and ids of -1 are never
                // written.
                if (loopCounter % 5 == 0) {
                    if (mpv.tracks.isNotEmpty()) {
                        playbackSpeed.value = newPlaybackSpeed
                        if (currentAudioId.value != newAudioId) currentAudioId.value = newAudioId
                        if (currentSubtitleId.value != newSubtitleId) currentSubtitleId.value = newSubtitleId
                        newTracks?.let { tracks.value = it }
                    }
                }
            }
        } catch (e: Exception) {
        }
        loopCounter++
    }
}
