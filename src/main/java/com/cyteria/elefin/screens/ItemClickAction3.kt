/*
 * Binds one item to a click callback, which gets that item and a Long of 0.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

internal class ItemClickAction3(
    private val onItemClick: (JellyfinItem, Long) -> Unit,
    private val item: JellyfinItem
) : () -> Unit {
    override fun invoke() {
        onItemClick(item, 0L)
    }
}
