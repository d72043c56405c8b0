/*
 * One cast or crew entry; every field except id and name defaults to null when absent.
 */
package com.cyteria.elefin.jellyseerr

import kotlinx.serialization.Serializable

@Serializable
data class JellyseerrCast(
    val id: Int,
    val name: String,
    val character: String? = null,
    val profilePath: String? = null,
    val gender: Int? = null
)
