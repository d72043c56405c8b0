/*
 * Returns null for every item, including a null one.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

object FirstTwoGenresShowNoContentType : Function1<JellyfinItem?, Nothing?> {
    override fun invoke(it: JellyfinItem?): Nothing? = null
}
