package com.cyteria.elefin.screens

import android.util.Log

import androidx.compose.runtime.MutableState

import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyfin.Person
import kotlinx.coroutines.CancellationException

suspend fun loadMoviesWithCast(
    apiService: JellyfinApiService,
    firstCastMember: Person,
    item: JellyfinItem,
    moviesWithCast: MutableState<List<JellyfinItem>>,
    isLoadingCastMovies: MutableState<Boolean>,
) {
    // The loading flag is cleared whether the request succeeds or fails; cancellation propagates. A
    // failure leaves moviesWithCast unchanged and is only logged.
    try {
        // At most 20 movies featuring this person, excluding the item being shown.
        val result = apiService.getMoviesByPerson(
            personId = firstCastMember.id,
            excludeItemId = item.id,
            limit = 20
        )
        moviesWithCast.value = result
        isLoadingCastMovies.value = false
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("MovieDetails", "Error fetching movies with cast member", e)
        isLoadingCastMovies.value = false
    }
}
