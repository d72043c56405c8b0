/*
 * Passes the held item to onItemClick with a position of 0, so playback is requested from the
 * beginning.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

internal class PlayAtStartAction2(
    private val onItemClick: (JellyfinItem, Long) -> Unit,
    private val item: JellyfinItem
) : () -> Unit {
    override fun invoke() {
        onItemClick(item, 0L)
    }
}
