package com.cyteria.elefin.jellyseerr

import kotlinx.serialization.Serializable

/** A TV show as Jellyseerr lists it (discover, trending) or details it (then with seasons and credits). */
@Serializable
data class JellyseerrTvShow(
    val id: Int,
    val mediaType: String? = null,
    val name: String? = null,
    val firstAirDate: String? = null,
    val overview: String? = null,
    val posterPath: String? = null,
    val backdropPath: String? = null,
    val voteAverage: Double? = null,
    val seasons: List<JellyseerrSeason> = emptyList(),
    val mediaInfo: JellyseerrMediaInfo? = null,
    val credits: JellyseerrCredits? = null,
)

/** One season of a show; [status] is set in the media info's list of seasons (same codes as the title's). */
@Serializable
data class JellyseerrSeason(
    val seasonNumber: Int,
    val name: String? = null,
    val episodeCount: Int? = null,
    val status: Int? = null,
)
