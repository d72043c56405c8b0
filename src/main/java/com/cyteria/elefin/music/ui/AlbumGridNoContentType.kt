/*
 * A content-type function for Album items that returns null for every album it receives.
 */
package com.cyteria.elefin.music.ui

import com.cyteria.elefin.music.model.Album
import kotlin.jvm.internal.Lambda

object AlbumGridNoContentType : Lambda<Nothing?>(1), Function1<Album, Nothing?> {
    override fun invoke(item: Album): Nothing? = null
}
