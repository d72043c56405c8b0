/*
 * Maps a list index to its letter, then returns that letter's content type.
 */
package com.cyteria.elefin.screens

internal class MovieAlphabetIndexContentType(
    private val contentType: (Char) -> Any?,
    private val items: List<Char>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
