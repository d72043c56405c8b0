package com.cyteria.elefin.screens

/**
 * Maps an index of the similar movies list to the content type of the item at that index.
 */
class SimilarMovieContentTypeAt(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    /**
     * The index must lie within items; the type comes from that item.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
