/*
 * A content-type function for a list of items that always gives null.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

object FifthGenreMovieNoContentType : (JellyfinItem) -> Nothing? {
    override fun invoke(item: JellyfinItem): Nothing? = null
}
