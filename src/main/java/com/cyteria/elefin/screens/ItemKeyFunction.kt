package com.cyteria.elefin.screens

/**
 * Maps a list index to the key of the item at that index. An index outside items throws.
 * Maps a list position to the caller's key for the item there; index must be in range.
 */
internal class ItemKeyFunction<T>(
    private val key: (T) -> Any?,
    private val items: List<T>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
