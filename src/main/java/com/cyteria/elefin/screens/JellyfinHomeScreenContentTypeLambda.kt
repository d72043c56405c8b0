package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

class JellyfinHomeScreenContentTypeLambda(
    private val contentType: (List<JellyfinItem>) -> Any?,
    private val items: List<List<JellyfinItem>>
) : Function1<Int, Any?> {
    /**
     * Returns the content type of the chunk at row p1, which must index items.
     */
    override fun invoke(p1: Int): Any? {
        return contentType(items.get(p1))
    }
}
