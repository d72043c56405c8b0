/*
 * Passes an item and its saved position, converted to milliseconds, to a click callback so
 * playback resumes there.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

internal class PlayFromPositionAction(
    private val item: JellyfinItem,
    private val onItemClick: (JellyfinItem, Long) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Position ticks divided by 10000 gives milliseconds
        val currentPositionMilliseconds =
            item.userData?.positionTicks?.let { it / 10000 } ?: 0L
        onItemClick(item, currentPositionMilliseconds)
    }
}
