/*
 * Serializable segment record that exposes its nullable tick bounds as milliseconds.
 */
package com.cyteria.elefin.jellyfin

import kotlinx.serialization.Serializable

@Serializable
data class MediaSegment(
    val Id: String? = null,
    val ItemId: String? = null,
    val Type: String? = null,
    val StartTicks: Long? = null,
    val EndTicks: Long? = null,
) {
    /**
     * Null ticks count as 0, and integer division truncates, so 25,009 ticks gives 2 ms.
     */
    val startMs: Long get() = (StartTicks ?: 0L) / 10_000
    val endMs: Long get() = (EndTicks ?: 0L) / 10_000
}
