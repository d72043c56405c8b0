/*
 * Maps a list index to the content type of the item there.
 */
package com.cyteria.elefin.screens

public class LazyContentTypeAt<T : Any?>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override operator fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
