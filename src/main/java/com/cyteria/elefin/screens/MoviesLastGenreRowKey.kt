/*
 * Adapts a per-item key function to indices, so index i yields the key of items[i].
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

class MoviesLastGenreRowKey(
    private val key: (JellyfinItem) -> Any,
    private val items: List<JellyfinItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
