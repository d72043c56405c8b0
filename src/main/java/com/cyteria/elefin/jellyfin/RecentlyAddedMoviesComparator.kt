/*
 * Puts the latest dateCreated first by swapping the operands; an item with no date ranks after
 * dated ones.
 */
package com.cyteria.elefin.jellyfin

import kotlin.comparisons.compareValues

class RecentlyAddedMoviesComparator: Comparator<JellyfinItem> {

    override fun compare(v1: JellyfinItem, v2: JellyfinItem): Int {
        return compareValues(
            v2.dateCreated ?: "",
            v1.dateCreated ?: ""
        )
    }
}
