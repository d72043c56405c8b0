package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

class LibraryGridRowContentType(
    private val contentType: (List<JellyfinItem>) -> Any?,
    private val items: List<List<JellyfinItem>>
) : Function1<Int, Any?> {
    /**
     * Returns the content type of the chunk at [row], which must index items.
     */
    override fun invoke(row: Int): Any? {
        return contentType(items.get(row))
    }
}
