/*
 * Descending text comparison of dateCreated, where a missing date is treated as empty and sorts
 * last.
 */
package com.cyteria.elefin.jellyfin

import kotlin.comparisons.compareValues

class RecentlyAddedMoviesFromLibraryComparator: Comparator<JellyfinItem> {
    override fun compare(o1: JellyfinItem, o2: JellyfinItem): Int {
        return compareValues(
            o2.dateCreated ?: "",
            o1.dateCreated ?: ""
        )
    }
}
