/*
 * Builds one artist card for a lazy list row, with a click callback tied to the artist at that
 * index.
 */
package com.cyteria.elefin.music.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.cyteria.elefin.music.model.Artist

internal class MusicHomeArtistItem(
    private val items: List<Artist>,
    private val onArtistClick: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val artist = items[index]
        // Keyed on the callback and the artist, so the bound click is rebuilt only when either
        // changes.
        val onClick = remember(onArtistClick, artist) { MusicHomeArtistClick(onArtistClick, artist) }
        ArtistCard(artist, onClick)
    }
}
