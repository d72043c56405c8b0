/*
 * A content-type function that returns null for any item, including a null item.
 */
package com.cyteria.elefin.music.ui

import kotlin.jvm.internal.Lambda

object MusicHomeArtistNoContentType : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
