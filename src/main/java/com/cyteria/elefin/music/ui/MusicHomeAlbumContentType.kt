/*
 * Adapts an item-based contentType function to an index-based one over items.
 */
package com.cyteria.elefin.music.ui

internal class MusicHomeAlbumContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
