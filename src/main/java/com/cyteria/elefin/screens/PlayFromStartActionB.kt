/*
 * Binds an item to a click callback so that invoking it starts playback at position 0.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

internal class PlayFromStartActionB(
    private val onItemClick: (JellyfinItem, Long) -> Unit,
    private val item: JellyfinItem,
) : () -> Unit {
    override fun invoke() {
        onItemClick(item, 0)
    }
}
