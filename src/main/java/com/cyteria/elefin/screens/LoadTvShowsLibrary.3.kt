package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.coroutineScope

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
    // Any failure below is only logged, and states already assigned before the failure keep their
    // new values.
    try {
        Log.d("TvShowsLibraryScreen", "Fetching TV shows for library: $libraryName (ID: $libraryId)")

        // Fetch available genres from this TV shows library
        val genres = apiService.getGenresFromLibrary(libraryId)
        // Set before the genre pick so it lists every genre of this library, even if a later step
        // throws.
        availableGenres.value = genres

        // Pick 5 genres for TV shows
        val selectedGenres = if (genres.isNotEmpty()) {
            // Library genres that also appear in tvGenres come first, up to five, in a new random
            // order on each call.
            val matchingGenres = genres.filter { it in tvGenres }.shuffled().take(5)
            if (matchingGenres.isNotEmpty()) matchingGenres else {
                // If none of the library's genres are in tvGenres, up to five of the library's own
                // genres are used.
                genres.shuffled().take(5)
            }
        } else {
            // A library reporting no genres falls back entirely to tvGenres.
            tvGenres.shuffled().take(5)
        }

        // Get individual genres (with fallback to random selection if we don't have 5)
        val genre1 = selectedGenres.getOrNull(0) ?: tvGenres.random()
        // Fewer than five picks are padded from tvGenres. For example, with 3 picks, slots 4 and 5
        // are random tvGenres entries that may repeat a pick. An empty tvGenres makes random()
        // throw, which skips all loading.
        val genre2 = selectedGenres.getOrNull(1) ?: tvGenres.random()
        val genre3 = selectedGenres.getOrNull(2) ?: tvGenres.random()
        val genre4 = selectedGenres.getOrNull(3) ?: tvGenres.random()
        val genre5 = selectedGenres.getOrNull(4) ?: tvGenres.random()

        // Assigned before the rows load, so genre labels are set even while content is still being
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
            loadGenreShows(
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
                recentlyAddedEpisodes = recentlyAddedShows,
                startWatchingShows = startWatchingShows,
                topRatedShows = topRatedShows,
                genreShows1 = genreShows1,
                genreShows2 = genreShows2,
                genreShows3 = genreShows3,
                genreShows4 = genreShows4,
                genreShows5 = genreShows5,
                libraryShows = libraryItems
            )
        }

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
            
        // If all four lists are empty, both highlights keep their previous values. Top-rated and
        // genre rows are never used as a fallback.
        if (highlighted != null) {
            highlightedItem.value = highlighted
            instantHighlightedItem.value = highlighted
        }

    } catch (e: Exception) {
        Log.e("TvShowsLibraryScreen", "Error loading TV shows for library $libraryId", e)
    }
}
