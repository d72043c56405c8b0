/*
 * Gives the key of the item at a list index.
 */
package com.cyteria.elefin.screens

class AddedAndGenreMovieKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
