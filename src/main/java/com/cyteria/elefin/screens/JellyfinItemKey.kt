package com.cyteria.elefin.screens

// Maps a list index to the key of the item at that index.
class JellyfinItemKey(
    private val key: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * An index outside items throws. The result is whatever key returns.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
