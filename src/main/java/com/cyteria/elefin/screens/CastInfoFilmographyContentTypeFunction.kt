/*
 * Adapts a per-item content-type lambda into an index-based lookup.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

class CastInfoFilmographyContentTypeFunction(
    private val contentType: (JellyfinItem) -> Any?,
    private val items: List<JellyfinItem>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
