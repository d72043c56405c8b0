/*
 * Returns null as the content type, whatever it is passed.
 */
package com.cyteria.elefin.screens

object RecentlyWatchedMovieNoContentType : (Any?) -> Any? {
    override fun invoke(index: Any?) = null
}
