package com.cyteria.elefin.screens

/**
 * Turns a per-item key function into an index-based one. The index must be within items.
 * Adapts an item-based key function to an index; an out-of-range index throws.
 */
class ItemKeyOf(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
