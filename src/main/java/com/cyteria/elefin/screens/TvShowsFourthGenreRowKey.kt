/*
 * Maps a row index to the key of the fourth genre row's show at that index.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Returns key(items[index]). An out-of-range index throws.
 */
class TvShowsFourthGenreRowKey(
    private val key: (JellyfinItem) -> Any,
    private val items: List<JellyfinItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
