/*
 * Maps a list index to the key of the item at that index.
 */
package com.cyteria.elefin.screens

class FirstGenreMovieKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
