/*
 * Models a person record decoded by kotlinx.serialization, where absent optional fields become
 * null and computed getters choose life dates.
 */
package com.cyteria.elefin.jellyfin

import kotlinx.serialization.Serializable

/**
 * Property names serve as serialized keys, so their capitalization must match the input.
 */
@Serializable
data class PersonDetails(
    val Id: String,
    val Name: String,
    val Overview: String? = null,
    val PremiereDate: String? = null,
    val EndDate: String? = null,
    val ProductionLocations: List<String>? = null,
    val ImageTags: Map<String, String>? = null,
    val BackdropImageTags: List<String>? = null,
    val Type: String? = null,
    val BirthDate: String? = null,
    val DeathDate: String? = null,
) {
    // PremiereDate/EndDate take precedence, BirthDate/DeathDate are the fallback
    val birthDateValue: String?
        get() = PremiereDate ?: BirthDate
    val deathDateValue: String?
        get() = EndDate ?: DeathDate
}
