/*
 * Turns a key function that takes an item into one that takes a list index, reading items[i].
 */
package com.cyteria.elefin.screens

class SearchItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
