/*
 * Returns null for any item, typed as a nullable Java Void.
 */
package com.cyteria.elefin.screens

import kotlin.jvm.internal.Lambda

internal object HomeSeriesRowNoContentType : Lambda<Void?>(1), Function1<Any?, Void?> { override fun invoke(item: Any?): Void? = null }
