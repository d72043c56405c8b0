package com.cyteria.elefin.screens

/**
 * Content type lookup for the indexed chapter list: reads the item at the index and
 * always yields a null content type.
 */
class ChapterListContentType(
    private val items: List<Any>,
) : Function1<Int, Any?> {
    /**
     * Reading the item still throws when the index is out of range.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
