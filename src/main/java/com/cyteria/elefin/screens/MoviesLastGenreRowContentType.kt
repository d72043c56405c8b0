/*
 * Turns a per-item content-type function into an index-based one over a fixed list of items.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

class MoviesLastGenreRowContentType(
    private val contentType: (JellyfinItem) -> Any?,
    private val items: List<JellyfinItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
