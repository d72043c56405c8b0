package com.cyteria.elefin.music.ui

/**
 * Key lambda for the track list: passes each index and its item to [key].
 */
internal class AlbumTrackKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
