/*
 * Holds one page of JellyseerrMovie results plus paging totals, decoded by kotlinx.serialization.
 */
package com.cyteria.elefin.jellyseerr

import kotlinx.serialization.Serializable

@Serializable
data class DiscoverMoviesResponse(
    val page: Int,
    val totalPages: Int,
    val totalResults: Int,
    val results: List<JellyseerrMovie>
)
