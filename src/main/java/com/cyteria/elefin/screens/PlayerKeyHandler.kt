/*
 * Maps released remote and keyboard keys to player actions, reading and writing Compose states
 * shared with the caller. For each key, a visible next-up overlay is dismissed first and autoplay
 * is marked as cancelled. Otherwise, with the controls hidden, Enter shows them and Left/Right
 * seek the ExoPlayer by 15 seconds on the main dispatcher. With the controls shown, those keys
 * return false so the focused UI handles them. Menu always opens the settings menu.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Key event handler for the video player.
 * Handles the confirm keys, directional keys, and settings menu.
 */
class PlayerKeyHandler(
    private val scope: CoroutineScope,
    private val showControls: MutableState<Boolean>,
    private val showNextUpOverlay: MutableState<Boolean>,
    private val autoplayCancelled: MutableState<Boolean>,
    private val player: ExoPlayer,
    private val showSettingsMenu: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return handleKeyEvent(keyEvent)
    }

    fun handleKeyEvent(event: KeyEvent): Boolean {
        // Only key ups are acted on; key downs return false unconsumed, so each press triggers at
        // most one action.
        if (event.type != KeyEventType.KeyUp) return false

        return when (event.key) {
            // Enter/OK shows the custom controls when they are hidden
            Key.DirectionCenter,
            Key.Enter,
            Key.NumPadEnter -> {
                // When the controls already show, false lets the focused control receive OK.
                if (!showControls.value) {
                    showControls.value = true
                    Log.d("ExoPlayer", "Enter/OK pressed - showing custom controls")
                    true
                } else false
            }

            // Directional keys for controls or tracks
            Key.DirectionLeft -> {
                // Dismissing the overlay takes precedence over seeking; the press is consumed and
                // no seek happens.
                if (showNextUpOverlay.value) {
                    autoplayCancelled.value = true
                    showNextUpOverlay.value = false
                    Log.d("JellyfinPlayer", "Autoplay cancelled by user (Left key)")
                    true
                } else if (!showControls.value) {
                    // Controls are hidden, so seek backward;
                    // otherwise the UI handles navigation
                    scope.launch(Dispatchers.Main) {
                        player.let { exoPlayer ->
                            val seekAmount = 15000L // 15 seconds
                            // Clamped at zero: from 10000 ms, 10000 - 15000 gives -5000, so the
                            // seek goes to 0.
                            val newPosition = (exoPlayer.currentPosition - seekAmount).coerceAtLeast(0L)
                            exoPlayer.seekTo(newPosition)
                            Log.d("ExoPlayer", "Left pressed - seeking backward to ${newPosition}ms")
                        }
                    }
                    // Returns true immediately, before the launched seek runs.
                    true
                } else false
            }

            Key.DirectionRight -> {
                if (showNextUpOverlay.value) {
                    autoplayCancelled.value = true
                    showNextUpOverlay.value = false
                    Log.d("JellyfinPlayer", "Autoplay cancelled by user (Right key)")
                    true
                } else if (!showControls.value) {
                    // Controls are hidden, so seek forward;
                    // otherwise the UI handles navigation
                    scope.launch(Dispatchers.Main) {
                        player.let { exoPlayer ->
                            val seekAmount = 15000L // 15 seconds
                            val currentPos = exoPlayer.currentPosition
                            val duration = exoPlayer.duration
                            // A positive duration caps the target: at 590000 of 600000 ms, 605000
                            // becomes 600000.
                            val newPosition = if (duration > 0) {
                                (currentPos + seekAmount).coerceAtMost(duration)
                            } else {
                                // With a non-positive duration, as when it is unknown, the target
                                // is not capped.
                                currentPos + seekAmount
                            }
                            exoPlayer.seekTo(newPosition)
                            Log.d("ExoPlayer", "Right pressed - seeking forward to ${newPosition}ms")
                        }
                    }
                    true
                } else false
            }

            // Up and Down act only on the overlay; otherwise they pass through to the UI.
            Key.DirectionUp,
            Key.DirectionDown -> {
                if (showNextUpOverlay.value) {
                    autoplayCancelled.value = true
                    showNextUpOverlay.value = false
                    Log.d("JellyfinPlayer", "Autoplay cancelled by user (Up/Down key)")
                    true
                } else false
            }

            // Consumed in every state, even when the overlay or controls are showing.
            Key.Menu -> {
                // MENU button opens the settings menu
                showSettingsMenu.value = true
                true
            }
            
            else -> false
        }
    }
}
