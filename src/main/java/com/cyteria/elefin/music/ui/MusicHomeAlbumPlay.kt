/*
 * A play handler bound to one album: invoking it passes the whole Album object to onPlayAlbum.
 */
package com.cyteria.elefin.music.ui

import com.cyteria.elefin.music.model.Album

internal class MusicHomeAlbumPlay(
    private val onPlayAlbum: (Album) -> Unit,
    private val album: Album,
) : Function0<Unit> {
    override fun invoke() {
        onPlayAlbum(album)
    }
}
