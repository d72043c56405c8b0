/*
 * Turns a function that gives an album's content type into one that looks it up by list index.
 */
package com.cyteria.elefin.music.ui

import com.cyteria.elefin.music.model.Album

private class AlbumItemContentTypeAt(
    private val contentType: (Album) -> Any?,
    private val items: List<Album>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
