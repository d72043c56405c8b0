/*
 * Shows the album at a list index as a card with a click handler.
 */
package com.cyteria.elefin.music.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.cyteria.elefin.music.model.Album

@Composable
private fun LazyItemScope.AlbumItem(
    items: List<Album>,
    onAlbumClick: (String) -> Unit,
    index: Int,
) {
    val album = items[index]
    // Keyed on the callback and the album, so recomposition reuses the same handler object until
    // either changes.
    val onClick = remember(onAlbumClick, album) { AlbumClickAction(onAlbumClick, album) }
    ArtistAlbumCard(album, onClick)
}
