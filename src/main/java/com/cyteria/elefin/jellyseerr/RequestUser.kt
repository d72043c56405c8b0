/*
 * Serializable user with a required id; displayName and email become null when they are absent
 * from the input.
 */
package com.cyteria.elefin.jellyseerr

import kotlinx.serialization.Serializable

@Serializable
data class RequestUser(
    val id: Int,
    val displayName: String? = null,
    val email: String? = null
)
