/*
 * Serializable artist record whose property names serve directly as the JSON keys Id and Name.
 */
package com.cyteria.elefin.music.data

import kotlinx.serialization.Serializable

@Serializable
data class ArtistInfo(
    val Id: String,
    val Name: String
)
