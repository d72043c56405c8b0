/*
 * Waits half a second in the calling coroutine, then marks the given movie as the highlighted
 * Discover movie.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyseerr.JellyseerrMovie
import kotlinx.coroutines.delay

internal suspend fun highlightDiscoverMovieAfterDelay(
    movie: com.cyteria.elefin.jellyseerr.JellyseerrMovie,
    discoverHighlightedMovie: MutableState<com.cyteria.elefin.jellyseerr.JellyseerrMovie?>
) {
    delay(500)
    discoverHighlightedMovie.value = movie
}
