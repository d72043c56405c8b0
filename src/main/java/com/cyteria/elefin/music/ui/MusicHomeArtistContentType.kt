/*
 * Adapts an item-based content-type function to an index-based one by passing items[index] to
 * contentType.
 */
package com.cyteria.elefin.music.ui

import kotlin.jvm.internal.Lambda

class MusicHomeArtistContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
