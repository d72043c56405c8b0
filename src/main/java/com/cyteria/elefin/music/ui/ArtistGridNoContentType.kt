/*
 * A content-type function for Artist items that returns null for every artist it is given.
 */
package com.cyteria.elefin.music.ui

import com.cyteria.elefin.music.model.Artist
import kotlin.jvm.internal.Lambda

object ArtistGridNoContentType : Lambda<Nothing?>(1), Function1<Artist, Nothing?> {
    override fun invoke(item: Artist): Nothing? = null
}
