/*
 * A no-argument callback that calls onItemClick with its stored item and a fixed 0L instead of
 * null.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

class ItemClickInvoke3(
    private val onItemClick: (JellyfinItem, Long?) -> Unit,
    private val item: JellyfinItem
) : Function0<Unit> {
    override fun invoke() {
        onItemClick(item, 0L)
    }
}
