/*
 * Sends a Jellyseerr request for a movie or TV show by its TMDB id and shows a toast with the
 * result. On success it refetches that item's details into the matching Compose state, so the
 * screen shows the new request status.
 */
package com.cyteria.elefin.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyseerr.JellyseerrApiService
import com.cyteria.elefin.jellyseerr.JellyseerrMovie
import com.cyteria.elefin.jellyseerr.JellyseerrTvShow

suspend fun requestJellyseerrMedia(
    mediaType: String,
    apiService: JellyseerrApiService,
    tmdbId: Int,
    context: Context,
    movieDetails: MutableState<JellyseerrMovie?>,
    tvDetails: MutableState<JellyseerrTvShow?>,
    isRequesting: MutableState<Boolean>
) {
    // Any mediaType other than exactly "movie", such as "tv", is sent as a TV show request.
    val requestResult = when(mediaType) {
        "movie" -> apiService.requestMovie(tmdbId)
        else -> apiService.requestTvShow(tmdbId)
    }

    if(!requestResult.isSuccess) {
        Toast.makeText(context, "Request failed", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(context, "Request sent successfully!", Toast.LENGTH_SHORT).show()
        // Reload the details so the new request status is shown
        when(mediaType) {
            "movie" -> movieDetails.value = apiService.getMovieDetails(tmdbId)
            else -> tvDetails.value = apiService.getTvShowDetails(tmdbId)
        }
    }
    // Cleared after both the success and the failure branch, so the caller's requesting flag ends
    // either way.
    isRequesting.value = false
}
