/*
 * Looks up the item at the given index and passes it, with the API service, to FilmographyCard
 * together with a click callback and a scroll action.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

import kotlinx.coroutines.CoroutineScope

// Content of one filmography row entry; the click and scroll callbacks are remembered per key set
@Composable
fun LazyItemScope.CastInfoFilmographyItemContent(
    items: List<JellyfinItem>,
    apiService: JellyfinApiService,
    onNavigateToItem: (JellyfinItem) -> Unit,
    coroutineScope: CoroutineScope,
    lazyListState: LazyListState,
    movies: List<JellyfinItem>,
    index: Int
) {
    // An index outside items throws; movies is a separate list that only feeds the scroll action.
    val movie = items[index]
    FilmographyCard(
        movie,
        apiService,
        remember(onNavigateToItem, movie) {
            CastInfoFilmographyItemClick(onNavigateToItem = onNavigateToItem, movie = movie)
        },
        remember(coroutineScope, lazyListState, movies) {
            CastInfoFilmographyScrollAction(
                coroutineScope = coroutineScope,
                lazyListState = lazyListState,
                movies = movies
            )
        }
    )
}
