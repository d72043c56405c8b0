/*
 * Handles left and right key presses on the player seek bar by passing onSeek a position one
 * seekStep from currentPosition. An event is consumed (true) only when the bar is focused, the
 * event is a key-down and the key is left or right. Any other event returns false, so other
 * handlers still get it.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

/**
 * currentPosition is fixed at construction, so repeated presses on one instance all seek from the
 * same starting point.
 */
internal class PlayerSeekBarKeyHandler(
    private val currentPosition: Long,
    private val seekStep: Long,
    private val onSeek: (Long) -> Unit,
    private val duration: Long,
    private val isFocused: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (!isPlayerSeekBarFocused(isFocused)) return false
        if (event.type != KeyEventType.KeyDown) return false

        when (event.key) {
            Key.DirectionLeft -> {
                val newPos = (currentPosition - seekStep).coerceAtLeast(0)
                onSeek(newPos)
                return true
            }
            Key.DirectionRight -> {
                // Forward seeks clamp only when the duration is known (>0). For example, 95000 +
                // 10000 with duration 100000 gives 100000, but with duration 0 it gives 105000.
                val newPos = if (duration > 0) (currentPosition + seekStep).coerceAtMost(duration) else currentPosition + seekStep
                onSeek(newPos)
                return true
            }
            else -> return false
        }
    }
}
