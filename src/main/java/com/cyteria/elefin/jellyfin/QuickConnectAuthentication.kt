/*
 * Serializable pair of an AccessToken string and a QuickConnectUser, keyed by their capitalized
 * property names.
 */
package com.cyteria.elefin.jellyfin

import kotlinx.serialization.Serializable

@Serializable
data class QuickConnectAuthentication(
    val AccessToken: String,
    val User: QuickConnectUser
)
