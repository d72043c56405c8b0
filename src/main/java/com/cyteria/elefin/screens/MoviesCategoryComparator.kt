/*
 * Orders category names by rank alone, so names with the same rank, such as two plain names,
 * compare as equal and a stable sort keeps their input order.
 */
package com.cyteria.elefin.screens

class MoviesCategoryComparator<T : Comparable<T>?> : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        // Sort priority: 🔥 categories, Popular, Upcoming, then everything else
        val aOrder = when {
            a.startsWith("🔥") -> 0
            a == "Popular" -> 1
            a == "Upcoming" -> 2
            else -> 3
        }

        val bOrder = when {
            b.startsWith("🔥") -> 0
            b == "Popular" -> 1
            b == "Upcoming" -> 2
            else -> 3
        }

        // For example, "Popular" against "Drama" gives ranks 1 and 3, so the result is negative.
        return compareValues(aOrder, bOrder)
    }
}
