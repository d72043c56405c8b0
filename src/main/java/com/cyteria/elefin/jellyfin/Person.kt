package com.cyteria.elefin.jellyfin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Jellyfin API data models
@Serializable
data class Person(
    @SerialName("Id") val id: String? = null,
    @SerialName("Name") val name: String,
    @SerialName("Type") val type: String? = null,
    @SerialName("Role") val role: String? = null,
    @SerialName("PrimaryImageTag") val primaryImageTag: String? = null
)
