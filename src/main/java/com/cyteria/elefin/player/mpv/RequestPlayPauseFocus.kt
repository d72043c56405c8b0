/*
 * Suspending wrapper that asks the given requester to take focus.
 */
package com.cyteria.elefin.player.mpv

import androidx.compose.ui.focus.FocusRequester

suspend fun requestPlayPauseFocus(playPauseFocusRequester: FocusRequester) {
    playPauseFocusRequester.requestFocus()
}
