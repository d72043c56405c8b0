/*
 * Cast and crew lists share the cast entry type, and each defaults to empty when absent.
 */
package com.cyteria.elefin.jellyseerr

import kotlinx.serialization.Serializable

@Serializable
data class JellyseerrCredits(
    val cast: List<JellyseerrCast> = emptyList(),
    val crew: List<JellyseerrCast> = emptyList()
)
