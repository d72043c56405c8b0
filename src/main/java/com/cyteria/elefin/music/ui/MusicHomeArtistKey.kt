/*
 * Turns an item-based key function into an index-based one: invoke(i) returns key(items[i]),
 * throwing for invalid indexes.
 */
package com.cyteria.elefin.music.ui

import kotlin.jvm.internal.Lambda

class MusicHomeArtistKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
