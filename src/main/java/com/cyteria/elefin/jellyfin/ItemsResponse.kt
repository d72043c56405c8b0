/*
 * Holds a deserialized item list and total count, which default to empty and 0 when absent.
 */
package com.cyteria.elefin.jellyfin

import kotlinx.serialization.Serializable

@Serializable
data class ItemsResponse(
    val Items: List<JellyfinItem> = emptyList(),
    val TotalRecordCount: Int = 0
)
