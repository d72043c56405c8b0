package com.cyteria.elefin.screens

/**
 * Maps an index of the second items list to the content type of the item at that index.
 */
class SecondListContentType(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    /**
     * The index must lie within items; the type comes from that item.
     */
    override fun invoke(p1: Int): Any? = contentType.invoke(items[p1])
}
