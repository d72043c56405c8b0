/*
 * Loads every shelf of a TV-shows library screen at once. One async request is started per shelf
 * in the caller's coroutine scope, then each is awaited in a fixed order and its result is written
 * into the matching Compose state. All requests run concurrently, so the total wait is about that
 * of the slowest request rather than the sum of them all. Poster size and label settings are read
 * from the same settings object for every shelf, so all poster rows share one width.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Five genre names are optional; a null name skips that shelf's request and sets its state to an
 * empty list. No state is written until every request has been launched.
 */
internal suspend fun CoroutineScope.loadTvShowsLibrary(
    apiService: JellyfinApiService,
    libraryId: String,
    settings: AppSettings,
    genre1: String?,
    genre2: String?,
    genre3: String?,
    genre4: String?,
    genre5: String?,
    continueWatchingEpisodes: MutableState<List<JellyfinItem>>,
    recentlyReleasedEpisodes: MutableState<List<JellyfinItem>>,
    recentlyAddedShows: MutableState<List<JellyfinItem>>,
    startWatchingShows: MutableState<List<JellyfinItem>>,
    topRatedShows: MutableState<List<JellyfinItem>>,
    genreShows1: MutableState<List<JellyfinItem>>,
    genreShows2: MutableState<List<JellyfinItem>>,
    genreShows3: MutableState<List<JellyfinItem>>,
    genreShows4: MutableState<List<JellyfinItem>>,
    genreShows5: MutableState<List<JellyfinItem>>,
    libraryItems: MutableState<List<JellyfinItem>>
) {
    // Unlike the other shelves, this request gets the media segment action settings instead of
    // poster labels.
    val continueWatchingRequest = async {
        apiService.getContinueWatchingEpisodes(
            libraryId = libraryId,
            maxWidth = settings.posterSize(),
            mediaSegmentAction = settings.mediaSegmentAction,
            mediaSegmentActionTypes = settings.mediaSegmentActionTypes
        )
    }
    val recentlyReleasedRequest = async {
        apiService.getRecentlyReleasedEpisodes(
            libraryId = libraryId,
            maxWidth = settings.posterSize(),
            enabledPosterLabels = settings.posterLabels
        )
    }
    val recentlyAddedRequest = async {
        apiService.getRecentlyAddedTvShows(
            libraryId = libraryId,
            maxWidth = settings.posterSize(),
            enabledPosterLabels = settings.posterLabels
        )
    }
    val startWatchingRequest = async {
        apiService.getStartWatchingTvShows(
            libraryId = libraryId,
            maxWidth = settings.posterSize(),
            enabledPosterLabels = settings.posterLabels
        )
    }
    val topRatedRequest = async {
        apiService.getTopRatedTvShows(
            libraryId = libraryId,
            maxWidth = settings.posterSize(),
            enabledPosterLabels = settings.posterLabels
        )
    }
    // The async block is created even for a null genre and then finishes at once with an empty
    // list, so every genre shelf is awaited the same way. For example, with genre3 null and the
    // other genres set, genreShows3 becomes empty while the other four genre shelves load from the
    // server.
    val genreShowRequest1 = async {
        if (genre1 != null) {
            apiService.getTvShowsByGenre(
                libraryId = libraryId,
                genre = genre1,
                maxWidth = settings.posterSize(),
                enabledPosterLabels = settings.posterLabels
            )
        } else {
            emptyList()
        }
    }
    val genreShowRequest2 = async {
        if (genre2 != null) {
            apiService.getTvShowsByGenre(
                libraryId = libraryId,
                genre = genre2,
                maxWidth = settings.posterSize(),
                enabledPosterLabels = settings.posterLabels
            )
        } else {
            emptyList()
        }
    }
    val genreShowRequest3 = async {
        if (genre3 != null) {
            apiService.getTvShowsByGenre(
                libraryId = libraryId,
                genre = genre3,
                maxWidth = settings.posterSize(),
                enabledPosterLabels = settings.posterLabels
            )
        } else {
            emptyList()
        }
    }
    val genreShowRequest4 = async {
        if (genre4 != null) {
            apiService.getTvShowsByGenre(
                libraryId = libraryId,
                genre = genre4,
                maxWidth = settings.posterSize(),
                enabledPosterLabels = settings.posterLabels
            )
        } else {
            emptyList()
        }
    }
    val genreShowRequest5 = async {
        if (genre5 != null) {
            apiService.getTvShowsByGenre(
                libraryId = libraryId,
                genre = genre5,
                maxWidth = settings.posterSize(),
                enabledPosterLabels = settings.posterLabels
            )
        } else {
            emptyList()
        }
    }
    // The full listing is requested with only the library id, so no poster size or labels apply to
    // it.
    val libraryItemsRequest = async {
        apiService.getLibraryItems(libraryId = libraryId)
    }

    // The awaits run in this order. A slow continue-watching request therefore delays writing
    // shelves whose requests already finished. If an await rethrows a request's failure, the
    // states assigned before it keep their new values and every state after it keeps its old one.
    continueWatchingEpisodes.value = continueWatchingRequest.await()
    recentlyReleasedEpisodes.value = recentlyReleasedRequest.await()
    recentlyAddedShows.value = recentlyAddedRequest.await()
    startWatchingShows.value = startWatchingRequest.await()
    topRatedShows.value = topRatedRequest.await()
    genreShows1.value = genreShowRequest1.await()
    genreShows2.value = genreShowRequest2.await()
    genreShows3.value = genreShowRequest3.await()
    genreShows4.value = genreShowRequest4.await()
    genreShows5.value = genreShowRequest5.await()
    // Only series are kept from the full library listing
    libraryItems.value = libraryItemsRequest.await().filter { item -> item.type == "Series" }
}
