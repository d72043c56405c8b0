/*
 * Holds a user's Id and Name, decoded from JSON by kotlinx.serialization.
 */
package com.cyteria.elefin.jellyfin

import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    val Id: String,
    val Name: String
)
