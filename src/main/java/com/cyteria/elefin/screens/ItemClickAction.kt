package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

internal class ItemClickAction(
    private val item: JellyfinItem,
    private val onItemClick: (JellyfinItem, Long) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Position ticks are converted to milliseconds
        val resumePositionMs = item.userData?.positionTicks?.let { it / 10_000L } ?: 0L
        onItemClick(item, resumePositionMs)
    }
}

/**
 * The same binding with the callback first, for rows that start at the beginning.
 */
internal class ReversedItemClickAction(
    private val onItemClick: (JellyfinItem, Long) -> Unit,
    private val item: JellyfinItem,
) : () -> Unit {
    override fun invoke() {
        // Every click passes 0L as the Long argument.
        onItemClick(item, 0L)
    }
}
