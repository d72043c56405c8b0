/*
 * Turns a function that gives a track's content type into one that looks it up by list index.
 */
package com.cyteria.elefin.music.ui

import com.cyteria.elefin.music.model.Track

private class TrackItemContentTypeAt(
    private val contentType: (Track) -> Any?,
    private val items: List<Track>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
