/*
 * Click handler that passes the id of the album it holds to the supplied callback.
 */
package com.cyteria.elefin.music.ui

import com.cyteria.elefin.music.model.Album

internal class AlbumClickAction(
    private val onAlbumClick: (String) -> Unit,
    private val album: Album,
) : () -> Unit {
    override fun invoke() {
        onAlbumClick(album.id)
    }
}
