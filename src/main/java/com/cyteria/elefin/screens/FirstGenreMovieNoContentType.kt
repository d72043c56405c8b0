/*
 * Gives null as the content type for any item it is passed.
 */
package com.cyteria.elefin.screens

object FirstGenreMovieNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
