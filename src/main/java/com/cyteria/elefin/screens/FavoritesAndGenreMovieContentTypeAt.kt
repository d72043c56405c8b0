/*
 * Turns a per-item content-type function into one looked up by list index.
 */
package com.cyteria.elefin.screens

class FavoritesAndGenreMovieContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
