package com.cyteria.elefin.screens

/**
 * Maps a list index to the key of the item at that index. An index outside items throws.
 */
private class ItemKeyFunction(private val key: (Char) -> Any?, private val items: List<Char>) : (Int) -> Any? { override fun invoke(index: Int): Any? = key.invoke(items[index]) }
