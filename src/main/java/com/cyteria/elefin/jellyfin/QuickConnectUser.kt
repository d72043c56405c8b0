package com.cyteria.elefin.jellyfin

import kotlinx.serialization.Serializable

/**
 * The user object of a Quick Connect answer; property names are the JSON keys.
 */
@Serializable
data class QuickConnectUser(
    val Id: String,
    val Name: String
)
