package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

internal class ItemClickAction(
    private val onItemClick: (JellyfinItem, Long) -> Unit,
    private val item: JellyfinItem,
) : () -> Unit {
    override fun invoke() {
        // Every click passes 0L as the Long argument.
        onItemClick(item, 0L)
    }
}
