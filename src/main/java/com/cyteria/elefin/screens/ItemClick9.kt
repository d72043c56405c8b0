/*
 * Click handler that forwards the captured item to onItemClick, always with 0L as the Long
 * argument.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

internal class ItemClick9(
    private val onItemClick: (JellyfinItem, Long) -> Unit,
    private val item: JellyfinItem,
) : () -> Unit {
    override fun invoke() {
        onItemClick(item, 0L)
    }
}
