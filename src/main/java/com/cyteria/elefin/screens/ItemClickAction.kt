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
