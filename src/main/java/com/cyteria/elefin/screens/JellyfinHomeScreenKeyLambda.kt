package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

class JellyfinHomeScreenKeyLambda(
    private val key: (List<JellyfinItem>) -> Any,
    private val items: List<List<JellyfinItem>>
) : Function1<Int, Any> {
    /**
     * Returns the key of the chunk at row p1, which must index items.
     */
    override fun invoke(p1: Int): Any {
        return key(items.get(p1))
    }
}
