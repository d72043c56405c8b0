/*
 * Orders items by ascending indexNumber, so a null index ties with index 0.
 */
package com.cyteria.elefin.jellyfin

class FirstEpisodeComparator2<T> : Comparator<JellyfinItem> {
    override fun compare(a: JellyfinItem, b: JellyfinItem): Int = compareValues(
        a.indexNumber ?: 0,
        b.indexNumber ?: 0,
    )
}
