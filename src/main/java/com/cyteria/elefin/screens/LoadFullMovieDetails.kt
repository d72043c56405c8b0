/*
 * Fetches a movie's full details by its id and stores them in Compose state, replacing the shorter
 * movie object.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyseerr.JellyseerrApiService
import com.cyteria.elefin.jellyseerr.JellyseerrMovie

internal suspend fun loadFullMovieDetails(
    service: JellyseerrApiService,
    movie: JellyseerrMovie,
    state: MutableState<JellyseerrMovie?>
) {
    // If this call throws, the exception reaches the caller and state keeps its old value.
    val fullDetails = service.getMovieDetails(movie.id)
    state.value = fullDetails
}
