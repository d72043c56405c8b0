/*
 * Function that ignores its argument and always returns null.
 */
package com.cyteria.elefin.music.ui

private class NullAlbumKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }

}
