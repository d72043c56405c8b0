/*
 * Returns the String key of the item at an index; out-of-range indexes throw.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

class RecentlyReleasedMovieKeyAt(
    private val key: (JellyfinItem) -> String,
    private val items: List<JellyfinItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
