package com.cyteria.elefin.screens

internal class ItemContentType(
    private val items: List<Any?>,
    private val contentType: (Any?) -> Any?
) : (Int) -> Any? {
    /**
     * The index must be within items. The content-type function sees the element, not the index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
