package com.cyteria.elefin.jellyfin

import kotlinx.serialization.Serializable

// Jellyfin API data models
@Serializable
data class Person(
    val Id: String? = null,
    val Name: String,
    val Type: String? = null,
    val Role: String? = null,
    val PrimaryImageTag: String? = null
)
