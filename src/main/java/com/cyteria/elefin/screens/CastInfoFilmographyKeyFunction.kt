/*
 * Adapts a per-item key lambda into an index-based lookup.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

class CastInfoFilmographyKeyFunction(
    private val key: (JellyfinItem) -> Any,
    private val items: List<JellyfinItem>
) : Function1<Int, Any> {
    /**
     * An out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
