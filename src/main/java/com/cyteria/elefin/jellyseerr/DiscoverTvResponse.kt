/*
 * Holds one page of TV show results, decoded by kotlinx.serialization, alongside page and total
 * counts.
 */
package com.cyteria.elefin.jellyseerr

import kotlinx.serialization.Serializable

@Serializable
data class DiscoverTvResponse(
    val page: Int,
    val totalPages: Int,
    val totalResults: Int,
    val results: List<JellyseerrTvShow>,
)
