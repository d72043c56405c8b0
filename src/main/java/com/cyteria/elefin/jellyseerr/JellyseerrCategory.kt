/*
 * Lists the discovery feeds, pairing each on-screen label with a relative API path under the same
 * versioned prefix.
 */
package com.cyteria.elefin.jellyseerr

enum class JellyseerrCategory(
    val displayName: String,
    val endpoint: String
) {
    /**
     * Only this entry's label carries an emoji prefix; every other label is plain text.
     */
    TRENDING(
        displayName = "🔥 Trending",
        endpoint = "/api/v1/discover/trending"
    ),
    POPULAR_MOVIES(
        displayName = "Popular Movies",
        endpoint = "/api/v1/discover/movies"
    ),
    UPCOMING_MOVIES(
        displayName = "Upcoming Movies",
        endpoint = "/api/v1/discover/movies/upcoming"
    ),
    POPULAR_TV(
        displayName = "Popular TV Shows",
        endpoint = "/api/v1/discover/tv"
    ),
    UPCOMING_TV(
        displayName = "Upcoming TV Shows",
        endpoint = "/api/v1/discover/tv/upcoming"
    )
}
