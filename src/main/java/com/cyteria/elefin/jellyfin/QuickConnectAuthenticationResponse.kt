/*
 * Serializable holder with the same fields as QuickConnectAuthentication: an AccessToken string
 * plus a QuickConnectUser.
 */
package com.cyteria.elefin.jellyfin

import kotlinx.serialization.Serializable

@Serializable
data class QuickConnectAuthenticationResponse(
    val AccessToken: String,
    val User: QuickConnectUser,
)
