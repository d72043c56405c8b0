/*
 * Serves as a (KeyEvent) -> Boolean callback: every key-down resets the hide timer, and releasing
 * Back hides and consumes the event.
 */
package com.cyteria.elefin.player.mpv

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class BackKeyHandler(
    private val onResetHideTimer: () -> Unit,
    private val onHide: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown) {
            onResetHideTimer()
        }
        // Back's own key-down has already reset the timer above.
        if (event.type == KeyEventType.KeyUp && event.key == Key.Back) {
            onHide()
            return true
        }
        // Other events return false so they keep propagating.
        return false
    }
}
