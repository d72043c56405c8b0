/*
 * Adapts a per-item key function to an index-based lookup over items.
 */
package com.cyteria.elefin.screens

class LazyItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
