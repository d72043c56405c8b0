/*
 * Serializable wrapper that nests one ForcedUpdate under the update property.
 */
package com.cyteria.elefin.updater

import kotlinx.serialization.Serializable

@Serializable
data class CustomData(
    val update : ForcedUpdate
)
