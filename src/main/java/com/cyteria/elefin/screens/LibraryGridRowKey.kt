package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

class LibraryGridRowKey(
    private val key: (List<JellyfinItem>) -> Any,
    private val items: List<List<JellyfinItem>>
) : Function1<Int, Any> {
    /**
     * Returns the key of the chunk at [row], which must index items.
     */
    override fun invoke(row: Int): Any {
        return key(items.get(row))
    }
}
