/*
 * Turns a list index, passed as Any? and cast to Number, into its item's content type.
 */
package com.cyteria.elefin.screens

import kotlin.jvm.internal.Lambda

internal class HomePosterRowContentTypeAt(private val contentType: Function1<Any?, Any?>, private val items: List<*>) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(index: Any?): Any? = contentType(items[(index as Number).toInt()])
}
