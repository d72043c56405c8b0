/*
 * Returns contentType of the item at the given index; an out-of-range index throws.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

class FirstTwoGenresShowContentTypeAt(
    private val contentType: (JellyfinItem) -> Any?,
    private val items: List<JellyfinItem>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType.invoke(items[index])
}
