/*
 * Builds one album card for a lazy list row from the album at that index, with click and play
 * callbacks tied to that album.
 */
package com.cyteria.elefin.music.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.cyteria.elefin.music.model.Album

internal class MusicHomeAlbumItem(
    private val items: List<Album>,
    private val onAlbumClick: (String) -> Unit,
    private val onPlayAlbum: (Album) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val album = items[index]
        // The remember keys are the callback and the album, so the bound objects are rebuilt only
        // when either changes.
        val onClick = remember(onAlbumClick, album) { MusicHomeAlbumClick(onAlbumClick, album) }
        val onPlay = remember(onPlayAlbum, album) { MusicHomeAlbumPlay(onPlayAlbum, album) }
        AlbumCard(album, onClick, onPlay)
    }
}
