package com.cyteria.elefin.screens

// Maps a lazy list index to the key of the item at that index.
class ItemsKey(
    private val key: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException rather than yielding a null key.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
