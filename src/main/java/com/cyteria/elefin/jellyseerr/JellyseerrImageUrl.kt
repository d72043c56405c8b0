package com.cyteria.elefin.jellyseerr

/** TMDB images through the Jellyseerr server's image proxy; [baseUrl] is set by JellyseerrApiService from the settings. */
object JellyseerrImageUrl {
    var baseUrl = ""

    fun poster(path: String?, size: String = "w342"): String? = path?.let { "$baseUrl/$size$it" }
    fun backdrop(path: String?, size: String): String? = path?.let { "$baseUrl/$size$it" }
}

/** TMDB's movie genre names by id, as the Jellyseerr server lists them; filled on the first movie details. */
object JellyseerrGenres {
    var MOVIE_GENRES: Map<Int, String> = emptyMap()
}
