/*
 * Turns a contentType function that takes an item into one that takes a list index.
 */
package com.cyteria.elefin.screens

class SearchItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
