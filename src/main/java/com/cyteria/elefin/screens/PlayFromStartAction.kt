/*
 * Binds an item to the click callback, always passing 0 as the position.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

internal class PlayFromStartAction(
    private val onItemClick: (JellyfinItem, Long) -> Unit,
    private val item: JellyfinItem
) : () -> Unit {
    override fun invoke() {
        onItemClick(item, 0L)
    }
}
