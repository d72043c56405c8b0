/*
 * Looks up items[index] and applies the per-item content-type function to it; an index outside the
 * list throws IndexOutOfBoundsException.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

class TvShowsFourthGenreRowContentType(
    private val contentType: (JellyfinItem) -> Any?,
    private val items: List<JellyfinItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
