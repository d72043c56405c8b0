/*
 * Turns a function that gives a track's key into one that looks it up by list index.
 */
package com.cyteria.elefin.music.ui

import com.cyteria.elefin.music.model.Track

private class TrackItemKeyAt(
    private val key: (Track) -> Any,
    private val items: List<Track>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
