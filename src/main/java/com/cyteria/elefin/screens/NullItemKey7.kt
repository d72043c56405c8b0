/*
 * Per-item function that ignores its argument and always returns null.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

object NullItemKey7 : (JellyfinItem) -> Nothing? {
    override fun invoke(item: JellyfinItem): Nothing? = null
}
