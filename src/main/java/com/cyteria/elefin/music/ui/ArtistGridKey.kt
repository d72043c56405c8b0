/*
 * An index-to-key adapter for artist grids: invoke(i) returns key(items[i]) and throws for indexes
 * outside items.
 */
package com.cyteria.elefin.music.ui

import kotlin.jvm.internal.Lambda

class ArtistGridKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
