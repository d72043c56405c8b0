package com.cyteria.elefin.screens

// Maps a lazy list index to the content type of the item at that index.
class ItemsContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The type comes from the item itself, so the index must lie within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
