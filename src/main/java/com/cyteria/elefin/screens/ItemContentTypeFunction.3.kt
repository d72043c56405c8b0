package com.cyteria.elefin.screens

/**
 * Maps an index to its item's content type; index must be in range.
 */
private class ItemContentTypeFunction(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
