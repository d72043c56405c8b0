package com.cyteria.elefin.screens

/**
 * Maps an index of the second items list to the key of the item at that index.
 */
class SecondListKeySelector(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    /**
     * The index must lie within items; the key comes from that item.
     */
    override fun invoke(p1: Int): Any = key.invoke(items[p1])
}
