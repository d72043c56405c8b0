package com.cyteria.elefin.jellyseerr

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A movie as Jellyseerr lists it (discover, trending) or details it (then with credits). */
@Serializable
data class JellyseerrMovie(
    val id: Int,
    val mediaType: String? = null,
    val popularity: Double? = null,
    val posterPath: String? = null,
    val backdropPath: String? = null,
    val voteCount: Int? = null,
    val voteAverage: Double? = null,
    val genreIds: List<Int> = emptyList(),
    val overview: String? = null,
    val originalLanguage: String? = null,
    val title: String? = null,
    val originalTitle: String? = null,
    val releaseDate: String? = null,
    val adult: Boolean? = null,
    val video: Boolean? = null,
    val mediaInfo: JellyseerrMediaInfo? = null,
    val credits: JellyseerrCredits? = null,
)

/**
 * What the server knows of a title: its status (1 unknown, 2 pending, 3 processing, 4 partly and 5 fully available),
 * the library item when the media server holds it, and for a show the status of each season.
 */
@Serializable
data class JellyseerrMediaInfo(
    val status: Int? = null,
    @SerialName("jellyfinMediaId") val jellyfinId: String? = null,
    val seasons: List<JellyseerrSeason> = emptyList(),
)
