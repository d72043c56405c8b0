package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Binds one item to the callback as a no-argument click handler.
 */
class ItemClickAction2(
    private val onItemClick: (JellyfinItem, position: Long) -> Unit,
    private val item: JellyfinItem
) : () -> Unit {
    /**
     * Invokes the item click listener with the current item and a playback position of 0.
     */
    override operator fun invoke() {
        onItemClick(item, 0L)
    }
}
