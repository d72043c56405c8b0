package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Resumes at the saved position; missing userData or positionTicks falls back to 0.
 */
internal class PlayAtResumeAction(
    private val item: JellyfinItem,
    private val onItemClick: (JellyfinItem, Long) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Position ticks are 100 ns units; dividing by 10,000 gives milliseconds
        onItemClick(item, item.userData?.positionTicks?.div(10000) ?: 0L)
    }
}
