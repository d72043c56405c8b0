package com.cyteria.elefin.screens

/**
 * Maps an index to its item's content type. The index must be within items.
 * Adapts an item-based content type to an index; an out-of-range index throws.
 */
class ItemContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
