package com.cyteria.elefin.screens

internal class ItemKey(
    private val items: List<Any?>,
    private val key: (Any?) -> Any?
) : (Int) -> Any? {
    /**
     * The index must be within items. The key function sees the element, not the index.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
