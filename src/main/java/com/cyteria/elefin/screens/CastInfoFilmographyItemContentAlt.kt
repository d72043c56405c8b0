/*
 * Does the same work as CastInfoFilmographyItemContent: it looks up the item at index and gives it
 * to FilmographyCard with a click callback and a scroll action.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

import kotlinx.coroutines.CoroutineScope

// Content of one entry in the second filmography row; the click and scroll callbacks are remembered per key set
@Composable
fun LazyItemScope.CastInfoFilmographyItemContentAlt(
    items: List<JellyfinItem>,
    apiService: JellyfinApiService,
    onNavigateToItem: (JellyfinItem) -> Unit,
    movies: List<JellyfinItem>,
    coroutineScope: CoroutineScope,
    lazyListState: LazyListState,
    index: Int
) {
    // An out-of-range index throws; the scroll action uses movies, not items.
    val movie = items[index]
    FilmographyCard(
        movie,
        apiService,
        remember(onNavigateToItem, movie) {
            CastInfoFilmographyItemClick(onNavigateToItem = onNavigateToItem, movie = movie)
        },
        remember(movies, coroutineScope, lazyListState) {
            CastInfoFilmographyScrollAction(
                movies = movies,
                coroutineScope = coroutineScope,
                lazyListState = lazyListState
            )
        }
    )
}
