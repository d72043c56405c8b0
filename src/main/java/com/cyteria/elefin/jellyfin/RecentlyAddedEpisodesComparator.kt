/*
 * Sorts items newest first by comparing dateCreated text in reverse; items with null dates sort
 * last.
 */
package com.cyteria.elefin.jellyfin

import kotlin.comparisons.compareValues

class RecentlyAddedEpisodesComparator: Comparator<JellyfinItem> {

    override fun compare(v1: JellyfinItem, v2: JellyfinItem): Int {
        return compareValues(
            v2.dateCreated ?: "",
            v1.dateCreated ?: ""
        )
    }
}
