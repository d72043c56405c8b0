/*
 * A click handler bound to one artist: invoking it passes that artist's id to onArtistClick.
 */
package com.cyteria.elefin.music.ui

import com.cyteria.elefin.music.model.Artist

internal class MusicHomeArtistClick(
    private val onArtistClick: (String) -> Unit,
    private val artist: Artist,
) : Function0<Unit> {
    override fun invoke() {
        onArtistClick(artist.id)
    }
}
