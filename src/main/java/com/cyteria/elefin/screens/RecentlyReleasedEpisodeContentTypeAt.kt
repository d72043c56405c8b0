/*
 * Returns contentType of the item at the given index; an out-of-range index throws.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

internal class RecentlyReleasedEpisodeContentTypeAt(private val contentType: Function1<JellyfinItem, Any?>, private val items: List<JellyfinItem>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
