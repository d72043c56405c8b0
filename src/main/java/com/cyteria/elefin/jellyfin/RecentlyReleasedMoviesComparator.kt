/*
 * Sorts by premiereDate as text, newest first; a missing premiere date is treated as empty and
 * sorts last.
 */
package com.cyteria.elefin.jellyfin

import kotlin.comparisons.compareValues

class RecentlyReleasedMoviesComparator: Comparator<JellyfinItem> {

    override fun compare(v1: JellyfinItem, v2: JellyfinItem): Int {
        return compareValues(
            v2.premiereDate ?: "",
            v1.premiereDate ?: ""
        )
    }
}
