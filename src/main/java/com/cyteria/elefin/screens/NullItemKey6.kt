package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Always yields null, since Nothing? has no non-null value.
 */
object NullItemKey6 : (JellyfinItem) -> Nothing? {
    override fun invoke(p1: JellyfinItem): Nothing? = null
}
