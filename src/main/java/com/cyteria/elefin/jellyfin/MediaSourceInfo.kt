package com.cyteria.elefin.jellyfin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One playable version of an item (an element of JellyfinItem.mediaSources) with its streams.
 */
@Serializable
data class MediaSourceInfo(
    @SerialName("Id") val id: String? = null,
    @SerialName("MediaStreams") val mediaStreams: List<MediaStream>? = null,
)
