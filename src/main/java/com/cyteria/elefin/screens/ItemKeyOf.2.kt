package com.cyteria.elefin.screens

/**
 * Adapts an item-based key function to an index; an out-of-range index throws.
 */
class ItemKeyOf(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
