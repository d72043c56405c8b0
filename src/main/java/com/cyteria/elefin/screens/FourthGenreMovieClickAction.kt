/*
 * Click callback that calls onItemClick with its item and 0, which Kotlin types as a Long, not
 * null.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

internal class FourthGenreMovieClickAction(
    private val onItemClick: (JellyfinItem, Long?) -> Unit,
    private val item: JellyfinItem
) : () -> Unit {

    override fun invoke() {
        onItemClick(item, 0)
    }
}
