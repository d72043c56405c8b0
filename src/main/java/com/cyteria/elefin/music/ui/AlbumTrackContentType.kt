package com.cyteria.elefin.music.ui

/**
 * Content type lambda for the track list; every item has a null content type.
 */
internal class AlbumTrackContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Every row shares the null content type; the lookup still throws for an index outside items.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
