/*
 * Reverses the dateCreated string order so the newest comes first; null dates become empty and
 * fall last.
 */
package com.cyteria.elefin.jellyfin

import kotlin.comparisons.compareValues

class RecentlyAddedEpisodesLambdaComparator: Comparator<JellyfinItem> {
    override fun compare(o1: JellyfinItem, o2: JellyfinItem): Int {
        return compareValues(
            o2.dateCreated ?: "",
            o1.dateCreated ?: ""
        )
    }
}
