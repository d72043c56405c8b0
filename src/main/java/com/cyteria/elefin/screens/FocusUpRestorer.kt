/*
 * Handles key events: a key-down of Up asks the requester stored under the current episode's id to
 * take focus, and the event is consumed even when no requester exists. Every other event returns
 * false so it passes on to other handlers.
 */
package com.cyteria.elefin.screens

import android.util.Log

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.cyteria.elefin.jellyfin.JellyfinItem

internal class FocusUpRestorer(private val lastFocusedEpisodeRequester: Map<String, FocusRequester>, private val currentEpisode: JellyfinItem) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp) {
            try {
                val requester = lastFocusedEpisodeRequester[currentEpisode.id]
                // requestFocus throws IllegalStateException when the requester is not attached to
                // any composable; the catch logs this and the event is still consumed.
                requester?.requestFocus()
            } catch (e: IllegalStateException) {
                Log.w("SeriesBottomContainer", "Failed to restore focus to episode: ${e.message}")
            }
            true
        } else {
            false
        }
    }
}
