/*
 * Returns null as the content type for whatever item it gets.
 */
package com.cyteria.elefin.screens

class RecentlyAddedMovieNoContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
