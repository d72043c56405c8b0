package com.cyteria.elefin.screens

/**
 * Maps a list index to the content type of the item at that index. An index outside items throws.
 */
private class ItemContentTypeFunction(private val contentType: (Char) -> Any?, private val items: List<Char>) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType.invoke(items[index]) }
