/*
 * Decoded item list; missing keys fall back to an empty list and zero.
 */
package com.cyteria.elefin.music.data

import kotlinx.serialization.Serializable

@Serializable
data class MusicItemsResponse(
    val Items: List<MusicItem> = emptyList(),
    val TotalRecordCount: Int = 0
)
