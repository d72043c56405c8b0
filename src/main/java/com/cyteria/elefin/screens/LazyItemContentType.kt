/*
 * Adapts a per-item content-type function to an index-based lookup over items.
 */
package com.cyteria.elefin.screens

class LazyItemContentType(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = contentType(items[i])
}
