/*
 * Serializable request body holding one Secret string, which is serialized under the JSON key
 * Secret.
 */
package com.cyteria.elefin.jellyfin

import kotlinx.serialization.Serializable

@Serializable
data class QuickConnectAuthenticateRequest(
    val Secret: String
)
