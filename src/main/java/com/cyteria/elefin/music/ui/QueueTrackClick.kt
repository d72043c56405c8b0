/*
 * A click handler that passes its fixed queue index to onTrackClick.
 */
package com.cyteria.elefin.music.ui

internal class QueueTrackClick(
    private val onTrackClick: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() = onTrackClick(index)
}
