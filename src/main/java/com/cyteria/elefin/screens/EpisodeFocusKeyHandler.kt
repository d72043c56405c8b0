/*
 * Intercepts a DPAD-down key press and moves focus to the remembered episode. If no episode is
 * remembered, it uses the first episode instead. It looks up the episode's FocusRequester by its
 * id. Once a target episode exists, the handler returns true and consumes the event, even when no
 * requester is mapped to that id. Other keys and an empty episode list return false.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Custom key event handler to intercept DPAD DOWN and restore focus to last focused episode.
 */
internal class EpisodeFocusKeyHandler(
    private val episodes: List<JellyfinItem>,
    private val lastFocusedEpisodeRequester: Map<String, FocusRequester>,
    private val lastFocusedEpisode: MutableState<JellyfinItem?>
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        val nativeEvent = event
                if (
                    nativeEvent.type == KeyEventType.KeyDown && nativeEvent.key == Key.DirectionDown
                ) {
                    // With an empty list there is no target, so the press is not consumed.
                    val target = lastFocusedEpisode.value ?: episodes.firstOrNull()
                    if (target != null) {
                        try {
                            // If requestFocus throws, the catch block logs the message and the
                            // method falls through to return false.
                            lastFocusedEpisodeRequester[target.id]?.requestFocus()
                            return true
                        } catch (e: Exception) {
                            Log.w(
                                "SeriesBottomContainer",
                                "Failed to restore focus to episode: ${e.message}"
                            )
                        }
                    }
                }
                return false
            }
}
