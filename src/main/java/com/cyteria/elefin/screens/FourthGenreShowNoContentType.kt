/*
 * Returns null as the content type for any item.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

object FourthGenreShowNoContentType : (JellyfinItem) -> Nothing? {
    override fun invoke(item: JellyfinItem): Nothing? = null
}
