/*
 * Orders two artists by their names in natural order, using compareValues.
 */
package com.cyteria.elefin.music.ui

import com.cyteria.elefin.music.model.Artist

internal class ArtistNameComparator : Comparator<Artist> {
    override fun compare(o1: Artist, o2: Artist): Int = compareValues(o1.name, o2.name)
}
