package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Always returns null, the only value its Nothing? type allows.
 */
object NullItemKey7 : (JellyfinItem) -> Nothing? {
    override fun invoke(p1: JellyfinItem): Nothing? = null
}
