/*
 * Content-type function that returns null for every item, including null.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

object CastInfoFilmographyContentTypeNone : Function1<JellyfinItem?, Nothing?> {
    override fun invoke(item: JellyfinItem?): Nothing? = null
}
