package com.cyteria.elefin.screens

// Maps a lazy list index to the content type of the item at that index
fun <T> ItemContentTypeMapper(contentType: (T) -> Any?, items: List<T>) = { i: Int -> contentType(items[i]) }
