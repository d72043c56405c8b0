package com.cyteria.elefin.screens

/**
 * Turns a list index into the key computed from that item; an out-of-range index throws.
 * The index must be within items. The key function sees the element, not the index.
 */
class ItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
