/*
 * Sorts strings into four priority buckets and compares only the bucket numbers.
 */
package com.cyteria.elefin.screens

import kotlin.comparisons.compareValues
import kotlin.text.startsWith

// Orders row titles: trending ("🔥") first, then "Popular", then "Upcoming", then everything else
class ShowCategoryComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Both arguments must be Strings, or these casts throw ClassCastException.
        val aPriority = when {
            (a as String).startsWith("🔥") -> 0
            a == "Popular" -> 1
            a == "Upcoming" -> 2
            else -> 3
        }
        val bPriority = when {
            (b as String).startsWith("🔥") -> 0
            b == "Popular" -> 1
            b == "Upcoming" -> 2
            else -> 3
        }
        // "Drama" vs "Action" is 3 vs 3, giving 0, so a stable sort keeps their input order.
        return compareValues(aPriority, bPriority)
    }
}
