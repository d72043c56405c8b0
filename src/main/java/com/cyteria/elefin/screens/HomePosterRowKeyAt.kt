/*
 * Maps a boxed list index to the key of the item at that position.
 */
package com.cyteria.elefin.screens

import kotlin.jvm.internal.Lambda

internal class HomePosterRowKeyAt(private val key: Function1<Any?, Any?>, private val items: List<*>) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(index: Any?): Any? = key(items[(index as Number).toInt()])
}
