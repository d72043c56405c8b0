/*
 * Returns key of the item at the given index; indexes outside items throw.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

class FirstTwoGenresShowKeyAt(
    private val key: (JellyfinItem) -> Any,
    private val items: List<JellyfinItem>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
