/*
 * A content-type function that gives null for any item passed.
 */
package com.cyteria.elefin.screens

object FavoriteMovieNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
