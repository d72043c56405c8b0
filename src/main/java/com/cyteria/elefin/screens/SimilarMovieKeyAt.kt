package com.cyteria.elefin.screens

/**
 * Maps an index of the similar movies list to the key of the item at that index.
 */
class SimilarMovieKeyAt(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    /**
     * The index must lie within items; the key comes from that item.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
