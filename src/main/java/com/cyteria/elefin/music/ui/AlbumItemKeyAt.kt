/*
 * Turns a function that gives an album's key into one that looks it up by list index.
 */
package com.cyteria.elefin.music.ui

import com.cyteria.elefin.music.model.Album

private class AlbumItemKeyAt(
    private val key: (Album) -> Any,
    private val items: List<Album>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
