/*
 * Casts the untyped index to Number and takes its Int value, so 2L reads item 2; a non-number
 * throws.
 */
package com.cyteria.elefin.screens

import kotlin.jvm.internal.Lambda

internal class HomeSeriesRowContentTypeAt(private val contentType: Function1<Any?, Any?>, private val items: List<*>) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(index: Any?): Any? = contentType(items[(index as Number).toInt()])
}
