package com.cyteria.elefin.screens

import kotlin.jvm.internal.Lambda

internal object OtherNullLambda : Lambda<Void?>(1), Function1<Any?, Void?> { override fun invoke(p1: Any?): Void? = null }
