/*
 * Gives every item a null content type, so all share one.
 */
package com.cyteria.elefin.screens

import kotlin.jvm.internal.Lambda

internal object HomePosterRowNoContentType : Lambda<Void?>(1), Function1<Any?, Void?> { override fun invoke(item: Any?): Void? = null }
