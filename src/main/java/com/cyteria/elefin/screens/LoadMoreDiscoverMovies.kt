package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyseerr.JellyseerrApiService
import com.cyteria.elefin.jellyseerr.JellyseerrMovie

/**
 * Load more discover movies for a category (pagination)
 */
internal suspend fun loadMoreDiscoverMovies(
    categoryName: String,
    jellyseerrApiService: JellyseerrApiService,
    discoverMoviePages: MutableState<Map<String, Int>>,
    discoverMoviesByCategory: MutableState<Map<String, List<JellyseerrMovie>>>
) {
    // A category with no stored page counts as page 1 already loaded. The first call asks for page
    // 2, and a stored 3 asks for 4.
    val nextPage = (discoverMoviePages.value[categoryName] ?: 1) + 1
    val newMovies = when {
        // Trending can mix media types, so only movies are kept and copied into the movie model.
        categoryName.startsWith("🔥") ->
            jellyseerrApiService.getTrending(page = nextPage)
                .filter { it.mediaType == "movie" }
                .map { r ->
                    JellyseerrMovie(
                        id = r.id, mediaType = "movie",
                        popularity = r.popularity, posterPath = r.posterPath,
                        backdropPath = r.backdropPath, voteCount = r.voteCount,
                        voteAverage = r.voteAverage, genreIds = r.genreIds,
                        overview = r.overview, originalLanguage = r.originalLanguage,
                        title = r.title, originalTitle = r.originalTitle,
                        releaseDate = r.releaseDate, adult = r.adult,
                        video = r.video, mediaInfo = r.mediaInfo
                    )
                }
        categoryName == "Popular" -> jellyseerrApiService.getPopularMovies(page = nextPage)
        categoryName == "Upcoming" -> jellyseerrApiService.getUpcomingMovies(page = nextPage)
        else -> emptyList()
    }

    // The page counter advances past every page asked for, even one that brought nothing new (a
    // trending page of shows only, or of movies already listed), so the next call asks for the one
    // after it.
    discoverMoviePages.value = discoverMoviePages.value.toMutableMap().apply {
        put(categoryName, nextPage)
    }
    // Unknown categories and empty pages leave the movies untouched.
    if (newMovies.isNotEmpty()) {
        val currentMovies = discoverMoviesByCategory.value[categoryName] ?: emptyList()
        val seenIds = currentMovies.map { it.id }.toSet()
        // Drops ids already listed so overlapping pages don't show a movie twice.
        val deduped = newMovies.filter { it.id !in seenIds }
        if (deduped.isNotEmpty()) {
            // A fresh map is assigned so state observers see the change.
            discoverMoviesByCategory.value = discoverMoviesByCategory.value.toMutableMap().apply {
                put(categoryName, currentMovies + deduped)
            }
            Log.d("MoviesLibraryScreen", "Loaded ${deduped.size} more $categoryName movies (page $nextPage)")
        }
    }
}
