package com.cyteria.elefin

import java.io.Serializable

/**
 * A video for the leanback PlaybackVideoFragment, handed over as the intent's "Movie" extra. [uri] is one address,
 * or a video and an audio address joined by "|", which play together.
 */
data class Movie(
    val id: Long = 0,
    val title: String? = null,
    val subtitle: String? = null,
    val backgroundImageUrl: String? = null,
    val cardImageUrl: String? = null,
    val uri: String? = null,
) : Serializable
