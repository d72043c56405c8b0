/*
 * Content-type function for track items that returns null for any item.
 */
package com.cyteria.elefin.music.ui.apple

internal object NoContentTypeForTracks : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? { return null; }
}
