/*
 * Turns an (index, item) key function into an index-only one; the index must be in range.
 */
package com.cyteria.elefin.screens

class IndexedItemKeyOf(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
