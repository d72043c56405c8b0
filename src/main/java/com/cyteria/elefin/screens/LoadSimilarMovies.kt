package com.cyteria.elefin.screens

import android.util.Log

import androidx.compose.runtime.MutableState

import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CancellationException

suspend fun loadSimilarMovies(
    apiService: JellyfinApiService,
    firstGenre: String,
    item: JellyfinItem,
    similarMovies: MutableState<List<JellyfinItem>>,
    isLoadingSimilar: MutableState<Boolean>,
) {
    // The loading flag is cleared on success and on failure; cancellation propagates. On failure,
    // similarMovies keeps its previous value and the error is only logged.
    try {
        // At most 20 movies of the genre, never including the current item.
        val result = apiService.getMoviesByGenre(
            genreName = firstGenre,
            excludeItemId = item.id,
            limit = 20
        )
        similarMovies.value = result
        isLoadingSimilar.value = false
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("MovieDetails", "Error fetching similar movies", e)
        isLoadingSimilar.value = false
    }
}
