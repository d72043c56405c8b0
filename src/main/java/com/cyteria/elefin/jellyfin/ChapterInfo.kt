package com.cyteria.elefin.jellyfin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChapterInfo(
    @SerialName("StartPositionTicks") val startPositionTicks: Long? = null,
) {
    /**
     * 10,000 ticks make a millisecond; a missing start gives 0.
     */
    val startMs: Long get() = (startPositionTicks ?: 0L) / 10_000
}
