/*
 * Click action for a subtitle stream: it reports the stream's index, then dismisses. A null index
 * does nothing.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.MediaStream

internal class SubtitleSelectionAction(
    private val stream: MediaStream,
    private val onSubtitleSelected: (Int) -> Unit,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        stream.index?.let {
            onSubtitleSelected(it)
            onDismiss()
        }
    }
}
