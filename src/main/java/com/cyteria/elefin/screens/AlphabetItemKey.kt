/*
 * Turns a per-letter key function into an index lookup over the given letters.
 */
package com.cyteria.elefin.screens

class AlphabetItemKey(private val key: (Char) -> Any, private val items: List<Char>) :
 (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
