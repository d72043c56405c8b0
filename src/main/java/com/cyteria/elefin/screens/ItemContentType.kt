package com.cyteria.elefin.screens

/**
 * Index-based adapter for per-item content type; null is an allowed result.
 * The index must be within items. The content-type function sees the element, not the index.
 */
class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
