/*
 * A content-type function that ignores its item and always returns null.
 */
package com.cyteria.elefin.music.ui

internal object MusicHomeAlbumNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
