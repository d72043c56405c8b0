/*
 * Reverse lexicographic dateCreated ordering; items lacking a date compare as empty and end up
 * last.
 */
package com.cyteria.elefin.jellyfin

import kotlin.comparisons.compareValues

class RecentlyAddedShowsFromLibraryComparator: Comparator<JellyfinItem> {
    override fun compare(o1: JellyfinItem, o2: JellyfinItem): Int {
        return compareValues(
            o2.dateCreated ?: "",
            o1.dateCreated ?: ""
        )
    }
}
