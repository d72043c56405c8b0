/*
 * Tracks interaction with the player controls and closes them on Back: each key down bumps a
 * shared counter, and only a released Back key writes false to the shared visibility state and
 * consumes the event.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Key listener for the player controls.
 */
class ControlsKeyListener(
    private val controlsInteractionKey: MutableState<Int>,
    private val showControlsState: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return handleKeyEvent(keyEvent)
    }

    /**
     * Key downs are never consumed, so they still reach other handlers after being counted.
     */
    fun handleKeyEvent(event: KeyEvent): Boolean {
        // Count every key down as an interaction with the controls
        if (event.type == KeyEventType.KeyDown) {
            controlsInteractionKey.value++
        }

        if (event.type != KeyEventType.KeyUp) return false

        return when (event.key) {
            // Close / Back
            Key.Back -> {
                showControlsState.value = false
                true
            }
            
            else -> false
        }
    }
}
