/*
 * Turns a list index into a key by first looking up the letter there.
 */
package com.cyteria.elefin.screens

internal class MovieAlphabetIndexKey(
    private val key: (Char) -> Any,
    private val items: List<Char>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
