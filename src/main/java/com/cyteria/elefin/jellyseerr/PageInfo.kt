/*
 * Serializable paging data with four required Int fields, so decoding fails if any of them is
 * missing.
 */
package com.cyteria.elefin.jellyseerr

import kotlinx.serialization.Serializable

@Serializable
data class PageInfo(
    val pages: Int,
    val pageSize: Int,
    val results: Int,
    val page: Int
)
