/*
 * A click handler bound to one album: invoking it passes that album's id to onAlbumClick.
 */
package com.cyteria.elefin.music.ui

import com.cyteria.elefin.music.model.Album

internal class MusicHomeAlbumClick(
    private val onAlbumClick: (String) -> Unit,
    private val album: Album,
) : Function0<Unit> {
    override fun invoke() {
        onAlbumClick(album.id)
    }
}
