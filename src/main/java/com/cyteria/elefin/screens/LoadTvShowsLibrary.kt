/*
 * Loads the content rows of a TV shows library screen into Compose MutableState lists, in three
 * overloads. The first fetches each row one after another through a nullable service and falls
 * back to empty lists. The CoroutineScope extension starts every row request with async, then
 * assigns the results in a fixed order and keeps only "Series" items for the library grid. The
 * last overload picks five genres, writes them into the selection states, and runs loadLibraryRows
 * inside coroutineScope. It then logs the row sizes and seeds the highlighted item from the first
 * non-empty early row, logging and absorbing any exception.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Each request here suspends until it finishes before the next one starts. A null apiService turns
 * every row into an empty list instead of failing. The genre rows read each selectedGenreN's
 * current value, so those states must already hold the wanted genres before this is called.
 */
suspend fun loadTvShowsLibrary(
    apiService: JellyfinApiService?,
    libraryId: String,
    settings: AppSettings,
    continueWatchingEpisodes: MutableState<List<JellyfinItem>>,
    recentlyReleasedEpisodes: MutableState<List<JellyfinItem>>,
    recentlyAddedShows: MutableState<List<JellyfinItem>>,
    startWatchingShows: MutableState<List<JellyfinItem>>,
    topRatedShows: MutableState<List<JellyfinItem>>,
    selectedGenre1: MutableState<String>,
    genreShows1: MutableState<List<JellyfinItem>>,
    selectedGenre2: MutableState<String>,
    genreShows2: MutableState<List<JellyfinItem>>,
    selectedGenre3: MutableState<String>,
    genreShows3: MutableState<List<JellyfinItem>>,
    selectedGenre4: MutableState<String>,
    genreShows4: MutableState<List<JellyfinItem>>,
    selectedGenre5: MutableState<String>,
    genreShows5: MutableState<List<JellyfinItem>>,
    selectedTab: MutableState<String>,
    libraryItems: MutableState<List<JellyfinItem>>
) {
    // settings.rowCardCount is passed unchanged to every row query as its size argument.
    continueWatchingEpisodes.value = apiService?.getContinueWatchingEpisodesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    recentlyReleasedEpisodes.value = apiService?.getRecentlyReleasedEpisodesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    recentlyAddedShows.value = apiService?.getRecentlyAddedShowsFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    startWatchingShows.value = apiService?.getRandomUnwatchedShowsFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    topRatedShows.value = apiService?.getTopRatedShowsFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()

    // Genre rows use the currently selected genres
    genreShows1.value = apiService?.getShowsByGenreFromLibrary(libraryId, selectedGenre1.value, settings.rowCardCount) ?: emptyList()
    genreShows2.value = apiService?.getShowsByGenreFromLibrary(libraryId, selectedGenre2.value, settings.rowCardCount) ?: emptyList()
    genreShows3.value = apiService?.getShowsByGenreFromLibrary(libraryId, selectedGenre3.value, settings.rowCardCount) ?: emptyList()
    genreShows4.value = apiService?.getShowsByGenreFromLibrary(libraryId, selectedGenre4.value, settings.rowCardCount) ?: emptyList()
    genreShows5.value = apiService?.getShowsByGenreFromLibrary(libraryId, selectedGenre5.value, settings.rowCardCount) ?: emptyList()

    // The full item list is requested only while the "library" tab is selected. On any other tab
    // libraryItems keeps whatever value it already had.
    if (selectedTab.value == "library") {
        libraryItems.value = apiService?.getAllLibraryItems(libraryId) ?: emptyList()
    }
}

// Starts all row requests in parallel, then publishes each result in order as it completes.
internal suspend fun CoroutineScope.loadTvShowsLibrary(
    apiService: JellyfinApiService,
    libraryId: String,
    settings: AppSettings,
    genre1: String,
    genre2: String,
    genre3: String,
    genre4: String,
    genre5: String,
    continueWatchingState: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    recentlyReleasedState: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    recentlyAddedState: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    startWatchingState: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    topRatedState: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    genreShows1State: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    genreShows2State: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    genreShows3State: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    genreShows4State: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    genreShows5State: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    libraryItemsState: androidx.compose.runtime.MutableState<List<JellyfinItem>>
) {
    // All eleven requests run concurrently in the receiver scope. If one throws, its await
    // rethrows, and that row and every row assigned after it are not updated.
    val continueWatchingDeferred = async { loadContinueWatching(apiService, libraryId, settings) }
    val recentlyReleasedDeferred = async { loadRecentlyReleasedEpisodes(apiService, libraryId, settings) }
    val recentlyAddedDeferred = async { loadRecentlyAddedShows(apiService, libraryId, settings) }
    val startWatchingDeferred = async { loadStartWatchingShows(apiService, libraryId, settings) }
    val topRatedDeferred = async { loadTopRatedShows(apiService, libraryId, settings) }
    val genreShows1Deferred = async { loadGenre1Shows(apiService, libraryId, genre1, settings) }
    val genreShows2Deferred = async { loadGenre2Shows(apiService, libraryId, genre2, settings) }
    val genreShows3Deferred = async { loadGenre3Shows(apiService, libraryId, genre3, settings) }
    val genreShows4Deferred = async { loadGenre4Shows(apiService, libraryId, genre4, settings) }
    val genreShows5Deferred = async { loadGenre5Shows(apiService, libraryId, genre5, settings) }
    val libraryDeferred = async { loadLibraryItems(apiService, libraryId) }

    // Results are awaited in declaration order, so a slow early row delays later ones. For
    // example, if continue watching takes 3 s and top rated 1 s, top rated is published only at
    // about 3 s.
    continueWatchingState.value = continueWatchingDeferred.await()
    recentlyReleasedState.value = recentlyReleasedDeferred.await()
    recentlyAddedState.value = recentlyAddedDeferred.await()
    startWatchingState.value = startWatchingDeferred.await()
    topRatedState.value = topRatedDeferred.await()
    genreShows1State.value = genreShows1Deferred.await()
    genreShows2State.value = genreShows2Deferred.await()
    genreShows3State.value = genreShows3Deferred.await()
    genreShows4State.value = genreShows4Deferred.await()
    genreShows5State.value = genreShows5Deferred.await()
    // Only items whose type equals exactly "Series" reach the library grid; items of any other
    // type are dropped.
    libraryItemsState.value = libraryDeferred.await().filter { it.type == "Series" }
}

// Load TV shows for a specific library
suspend fun loadTvShowsLibrary(
    libraryName: String,
    libraryId: String,
    apiService: JellyfinApiService,
    tvGenres: List<String>,
    availableGenres: MutableState<List<String>>,
    selectedGenre1: MutableState<String>,
    selectedGenre2: MutableState<String>,
    selectedGenre3: MutableState<String>,
    selectedGenre4: MutableState<String>,
    selectedGenre5: MutableState<String>,
    settings: AppSettings,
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
    libraryItems: MutableState<List<JellyfinItem>>,
    highlightedItem: MutableState<JellyfinItem?>,
    instantHighlightedItem: MutableState<JellyfinItem?>
) {
    // Any Exception thrown from the genre fetch through the row loading is caught below. Rows
    // assigned before the failure keep their new values, and the rest keep their old ones.
    try {
        Log.d("TvShowsLibraryScreen", "Fetching TV shows for library: $libraryName (ID: $libraryId)")

        // Fetch available genres from this TV shows library
        val genres = apiService.getGenresFromLibrary(libraryId)
        // The library's full genre list is published before the pick, so it stays populated even
        // if a later step throws.
        availableGenres.value = genres

        // Pick 5 genres for TV shows
        val selectedGenres = if (genres.isNotEmpty()) {
            // Genres that appear in both the library and tvGenres come first, shuffled and capped
            // at five. For example, library [Drama, Comedy, Anime] with tvGenres [Drama, Comedy]
            // yields Drama and Comedy in random order, only two. If none match, up to five
            // shuffled library genres are used. If the library has no genres at all, five shuffled
            // tvGenres are used.
            val matchingGenres = genres.filter { it in tvGenres }.shuffled().take(5)
            if (matchingGenres.isNotEmpty()) matchingGenres else {
                genres.shuffled().take(5)
            }
        } else {
            tvGenres.shuffled().take(5)
        }

        // Get individual genres (with fallback to random selection if we don't have 5)
        val genre1 = selectedGenres.getOrNull(0) ?: tvGenres.random()
        val genre2 = selectedGenres.getOrNull(1) ?: tvGenres.random()
        val genre3 = selectedGenres.getOrNull(2) ?: tvGenres.random()
        val genre4 = selectedGenres.getOrNull(3) ?: tvGenres.random()
        val genre5 = selectedGenres.getOrNull(4) ?: tvGenres.random()

        // The selection states hold the new genre names before any row data for them has been
        // fetched.
        selectedGenre1.value = genre1
        selectedGenre2.value = genre2
        selectedGenre3.value = genre3
        selectedGenre4.value = genre4
        selectedGenre5.value = genre5

        // Fetch all sections in parallel
        coroutineScope {
            // Load all TV show data in parallel
            // Pass this TV shows library ID to ensure section content matches what's in the library
            loadLibraryRows(
                apiService = apiService,
                libraryId = libraryId,
                settings = settings,
                genre1 = genre1,
                genre2 = genre2,
                genre3 = genre3,
                genre4 = genre4,
                genre5 = genre5,
                continueWatchingEpisodes = continueWatchingEpisodes,
                recentlyReleasedEpisodes = recentlyReleasedEpisodes,
                recentlyAddedShows = recentlyAddedShows,
                startWatchingShows = startWatchingShows,
                topRatedShows = topRatedShows,
                genreShows1 = genreShows1,
                genreShows2 = genreShows2,
                genreShows3 = genreShows3,
                genreShows4 = genreShows4,
                genreShows5 = genreShows5,
                libraryItems = libraryItems
            )
        }

        // This runs only after coroutineScope has returned, which waits for every coroutine
        // started inside it. The sizes logged are therefore final for this load.
        Log.d("TvShowsLibraryScreen", "Loaded TV shows for '$libraryName': " +
            "continueWatching=${continueWatchingEpisodes.value.size}, " +
            "recentlyReleased=${recentlyReleasedEpisodes.value.size}, " +
            "recentlyAdded=${recentlyAddedShows.value.size}, " +
            "startWatching=${startWatchingShows.value.size}, " +
            "topRated=${topRatedShows.value.size}, " +
            "genre1(${selectedGenre1.value})=${genreShows1.value.size}, " +
            "genre2(${selectedGenre2.value})=${genreShows2.value.size}, " +
            "genre3(${selectedGenre3.value})=${genreShows3.value.size}, " +
            "genre4(${selectedGenre4.value})=${genreShows4.value.size}, " +
            "library=${libraryItems.value.size}")

        // Initialize highlighted item to the first content item regardless of size,
        // so the hero section is not blank on first load
        val highlighted = continueWatchingEpisodes.value.firstOrNull()
            ?: recentlyReleasedEpisodes.value.firstOrNull()
            ?: recentlyAddedShows.value.firstOrNull()
            ?: startWatchingShows.value.firstOrNull()
            
        // The hero item is the first entry of the first non-empty row, checked in order: continue
        // watching, recently released, recently added, start watching. Top-rated, genre and
        // library rows are never consulted. If all four are empty, both highlight states keep
        // their previous values; otherwise both get the same item.
        if (highlighted != null) {
            highlightedItem.value = highlighted
            instantHighlightedItem.value = highlighted
        }

    } catch (e: Exception) {
        // The error log carries the library ID rather than its name, together with the exception's
        // stack trace.
        Log.e("TvShowsLibraryScreen", "Error loading TV shows for library $libraryId", e)
    }
}
