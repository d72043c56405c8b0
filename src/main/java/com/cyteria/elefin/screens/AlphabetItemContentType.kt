/*
 * Turns a per-letter content-type function into an index lookup over the given letters.
 */
package com.cyteria.elefin.screens

class AlphabetItemContentType(private val contentType: (Char) -> Any?, private val items: List<Char>) :
 (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
