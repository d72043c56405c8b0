package com.cyteria.elefin.screens

// Maps a list index to the content type of the item at that index.
class DefaultJellyfinItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * An index outside items throws. The result is whatever contentType returns.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
