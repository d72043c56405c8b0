/*
 * Orders by dateCreated from newest to oldest; a null date acts as an empty string and lands last.
 */
package com.cyteria.elefin.jellyfin

import kotlin.comparisons.compareValues

class RecentlyAddedShowsComparator: Comparator<JellyfinItem> {

    override fun compare(v1: JellyfinItem, v2: JellyfinItem): Int {
        return compareValues(
            v2.dateCreated ?: "",
            v1.dateCreated ?: ""
        )
    }
}
