/*
 * Maps an index to the key computed for that list item.
 */
package com.cyteria.elefin.screens

public class LazyKeyAt<T : Any>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override operator fun invoke(i: Int): Any {
        return key(items[i])
    }
}
