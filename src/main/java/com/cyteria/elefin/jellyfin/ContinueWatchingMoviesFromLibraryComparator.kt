/*
 * Orders items newest first by lastPlayedDateForSort, since b's value is compared before a's.
 */
package com.cyteria.elefin.jellyfin

class ContinueWatchingMoviesFromLibraryComparator<T> : Comparator<JellyfinItem> {
    override fun compare(a: JellyfinItem, b: JellyfinItem): Int = compareValues(
        b.lastPlayedDateForSort,
        a.lastPlayedDateForSort
    )
}
