package com.cyteria.elefin.screens

// Maps a lazy list index to the key of the item at that index
fun <T> ItemKeyMapper(key: (T) -> Any, items: List<T>) = { i: Int -> key(items[i]) }
