/*
 * Draws one album entry in a lazy list. The item at index is cast to Album and shown as a card,
 * and a click on the card passes the album id to onAlbumClick.
 */
package com.cyteria.elefin.music.ui.apple

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cyteria.elefin.music.model.Album

@Composable
internal fun AlbumListItem(
    lazyItemScope: LazyItemScope,
    index: Int,
    items: List<Any?>,
    onAlbumClick: (String) -> Unit
) {
    // The cast throws ClassCastException if the item at index is not an Album.
    val album = items[index] as Album
    AppleAlbumCard(
        album = album,
        onClick = { onAlbumClick(album.id) }
    )
}
