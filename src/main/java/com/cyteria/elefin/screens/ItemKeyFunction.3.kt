package com.cyteria.elefin.screens

/**
 * Maps an index to its item's key; index must be in range.
 */
private class ItemKeyFunction(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
