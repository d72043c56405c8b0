/*
 * Moves focus to the play/pause control through its focus requester.
 */
package com.cyteria.elefin.screens

import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestPlayPauseFocus(playPauseFocusRequester: FocusRequester) {
    playPauseFocusRequester.requestFocus()
}
