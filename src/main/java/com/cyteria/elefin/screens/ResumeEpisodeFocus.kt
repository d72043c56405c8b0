/*
 * Suspend block that ignores its scope and requests focus through the given FocusRequester.
 */
package com.cyteria.elefin.screens

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class ResumeEpisodeFocus(
    private val resumeFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        resumeFocusRequester.requestFocus()
    }
}
