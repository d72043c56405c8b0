/*
 * Reruns the TV library load on demand. It first runs a cache preload on the IO dispatcher, then
 * picks five genres and writes them into the selected-genre states, then loads every row through
 * loadTvShowsLibrary on the IO dispatcher. Errors are logged rather than rethrown, and
 * isRefreshing is cleared in finally either way.
 */
package com.cyteria.elefin.screens

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TvManualRefresh(

    private val tvGenres: List<String>,
    private val context: Context, private val availableGenres: MutableState<List<String>>,

    private val selectedGenre1: MutableState<String>, private val selectedGenre2: MutableState<String>,
    private val selectedGenre3: MutableState<String>, private val selectedGenre4: MutableState<String>,
    private val selectedGenre5: MutableState<String>,
    private val apiService: JellyfinApiService, private val libraryId: String, private val settings: AppSettings,
    private val continueWatchingEpisodes: MutableState<List<JellyfinItem>>, private val recentlyReleasedEpisodes:
        MutableState<List<JellyfinItem>>,
    private val recentlyAddedShows: MutableState<List<JellyfinItem>>, private val startWatchingShows:
        MutableState<List<JellyfinItem>>,
    private val topRatedShows: MutableState<List<JellyfinItem>>, private val genreShows1:
        MutableState<List<JellyfinItem>>,
    private val genreShows2: MutableState<List<JellyfinItem>>, private val genreShows3:
        MutableState<List<JellyfinItem>>,
    private val genreShows4: MutableState<List<JellyfinItem>>, private val genreShows5:
        MutableState<List<JellyfinItem>>,
    private val libraryItems: MutableState<List<JellyfinItem>>, private val isRefreshing: MutableState<Boolean>
) {

    suspend operator fun invoke() {

        try {

            withContext(Dispatchers.IO) { preloadLibraryCache(context) }
            // Prefer server genres that are also known TV genres, falling back to any server genre
            val randomGenres = if (availableGenres.value.isEmpty()) {
                // With no server genres yet, up to five known TV genres are drawn; take(5) returns
                // fewer if tvGenres has under five entries.
                tvGenres.shuffled().take(5)
            } else {
                // Example: server genres [Drama, Anime, Comedy], where tvGenres holds Drama and
                // Comedy, give those two in shuffled order; if none match, up to five server
                // genres of any kind are used.
                availableGenres.value.filter { tvGenres.contains(it) }.shuffled().take(5).ifEmpty {
                    availableGenres.value.shuffled().take(5)
                }
            }

            // Slots past the drawn list's size get a random known TV genre, so with two drawn
            // genres, slots three to five may repeat earlier picks; random() throws on an empty
            // tvGenres, which ends in the catch.
            val randomGenre1 = randomGenres.getOrNull(0) ?: tvGenres.random()
            val randomGenre2 = randomGenres.getOrNull(1) ?: tvGenres.random()
            val randomGenre3 = randomGenres.getOrNull(2) ?: tvGenres.random()
            val randomGenre4 = randomGenres.getOrNull(3) ?: tvGenres.random()
            val randomGenre5 = randomGenres.getOrNull(4) ?: tvGenres.random()

            // The genre states are written on the calling context before the IO load starts.
            selectedGenre1.value = randomGenre1
            selectedGenre2.value = randomGenre2
            selectedGenre3.value = randomGenre3
            selectedGenre4.value = randomGenre4
            selectedGenre5.value = randomGenre5

            // The genres go in as plain strings, so the load uses these picks even if the states
            // change while it runs.
            withContext(Dispatchers.IO) {
                loadTvShowsLibrary(
                    apiService, libraryId, settings,
                    randomGenre1, randomGenre2, randomGenre3, randomGenre4, randomGenre5,
                    continueWatchingEpisodes, recentlyReleasedEpisodes,
                    recentlyAddedShows, startWatchingShows, topRatedShows,
                    genreShows1, genreShows2, genreShows3, genreShows4, genreShows5,
                    libraryItems
                )
            }
            Log.d("TvShowsLibraryScreen", "Manual refresh completed")
        } catch (e: Exception) {
            // Any exception from the preload, the genre picks or the load is logged and swallowed
            // here.
            Log.e("TvShowsLibraryScreen", "Manual refresh error", e)
        } finally {
            // This runs after success or failure, so the refresh flag is cleared either way.
            isRefreshing.value = false
        }
    }
}
