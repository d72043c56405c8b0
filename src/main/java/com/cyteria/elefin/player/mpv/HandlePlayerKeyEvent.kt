/*
 * Routes D-pad and media key presses for the mpv player screen by reading and writing shared
 * Compose state, and returns whether the event was consumed. While the controls are showing, only
 * Back is handled. While they are hidden, keys reveal the controls, seek, toggle pause or leave
 * the screen. Most handled keys also set lastInteractionTime to the current time.
 */
package com.cyteria.elefin.player.mpv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import `is`.xyz.mpv.MPVView

@Suppress("DEPRECATION")
internal fun handlePlayerKeyEvent(
    event: KeyEvent,
    onBack: () -> Unit,
    controlsVisible: MutableState<Boolean>,
    showSettingsMenu: MutableState<Boolean>,
    lastInteractionTime: MutableState<Long>,
    mpvViewRef: MutableState<MPVView?>
): Boolean {
    // Key-up and other event types return false, so each press acts once, on key-down.
    if (event.type != KeyEventType.KeyDown) return false

    return if (controlsVisible.value) {
        // Any key other than Back returns false here, so it stays unconsumed while the controls
        // show.
        if (event.key == Key.Back) {
            // Back closes the settings menu first, and only a second Back hides the controls.
            if (showSettingsMenu.value) {
                showSettingsMenu.value = false
                lastInteractionTime.value = System.currentTimeMillis()
                true
            } else {
                controlsVisible.value = false
                lastInteractionTime.value = System.currentTimeMillis()
                true
            }
        } else false
    } else {
        when (event.key) {
            Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                controlsVisible.value = true
                lastInteractionTime.value = System.currentTimeMillis()
                true
            }
            Key.DirectionDown -> {
                controlsVisible.value = true
                lastInteractionTime.value = System.currentTimeMillis()
                true
            }
            Key.DirectionUp -> {
                controlsVisible.value = true
                lastInteractionTime.value = System.currentTimeMillis()
                true
            }
            Key.DirectionLeft -> {
                // With no mpv view attached the seek is skipped, but the key is still consumed.
                mpvViewRef.value?.seek(-10)
                lastInteractionTime.value = System.currentTimeMillis()
                true
            }
            Key.DirectionRight -> {
                mpvViewRef.value?.seek(10)
                lastInteractionTime.value = System.currentTimeMillis()
                true
            }
            Key.MediaPlayPause -> {
                mpvViewRef.value?.cyclePause()
                lastInteractionTime.value = System.currentTimeMillis()
                controlsVisible.value = true
                true
            }
            // This is the only handled key that leaves lastInteractionTime untouched.
            Key.Back -> {
                onBack()
                true
            }
            else -> false
        }
    }
}
