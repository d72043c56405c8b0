package com.cyteria.elefin.screens

/**
 * Maps a list index to the content type of the item at that index. An index outside items throws.
 * Maps a list position to the caller's content type for that item; index must be in range.
 */
internal class ItemContentTypeFunction<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
