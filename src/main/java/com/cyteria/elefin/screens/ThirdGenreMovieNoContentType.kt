/*
 * Content-type function that returns null for every item it is given.
 */
package com.cyteria.elefin.screens

class ThirdGenreMovieNoContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
