/*
 * Gives a lazy list each row's content type by passing that row's stream to contentType.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.MediaStream

internal class EpisodeAudioItemContent(
    private val contentType: (Any) -> Any?,
    private val items: List<MediaStream>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
