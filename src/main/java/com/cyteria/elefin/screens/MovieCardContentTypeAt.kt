/*
 * Returns the String content type of the item at an index, widened to Any?; out-of-range indexes
 * throw.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

class MovieCardContentTypeAt(
    private val contentType: (JellyfinItem) -> String,
    private val items: List<JellyfinItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
