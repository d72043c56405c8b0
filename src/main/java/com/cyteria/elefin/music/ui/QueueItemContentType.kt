package com.cyteria.elefin.music.ui

import com.cyteria.elefin.music.model.Track

// Queue rows have no distinct content type.
internal class QueueItemContentType(private val items: List<Track>) : (Int) -> Any? {
    /**
     * The list is still read, so an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
