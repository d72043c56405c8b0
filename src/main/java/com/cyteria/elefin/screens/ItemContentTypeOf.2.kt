package com.cyteria.elefin.screens

/**
 * Adapts an item-based content type to an index; an out-of-range index throws.
 */
class ItemContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
