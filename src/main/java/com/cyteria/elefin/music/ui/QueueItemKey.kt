/*
 * Builds a row key from both the index and the track stored at that index.
 */
package com.cyteria.elefin.music.ui

import com.cyteria.elefin.music.model.Track

internal class QueueItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Track>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
