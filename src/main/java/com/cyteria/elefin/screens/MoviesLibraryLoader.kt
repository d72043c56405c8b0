/*
 * Loads the movie screen's rows for one library into Compose states that the caller owns.
 * MoviesLibraryLoader.load fetches the library's genre names, picks five for the genre rows and
 * writes them into the selected-genre states. It then hands those names and the row states to
 * loadMoviesLibrary, logs the row sizes and sets the initial highlight. The top-level
 * loadMoviesLibrary issues one API request per row in sequence, reads each genre from its state
 * and caps every row at settings.rowCardCount. Errors inside load are logged and swallowed, so
 * states written before a failure keep their new values.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Handles loading and organizing movies for a specific library
 */
internal class MoviesLibraryLoader(
    private val libraryName: String,
    private val libraryId: String,
    private val apiService: JellyfinApiService,
    private val movieGenres: List<String>,
    private val availableGenres: androidx.compose.runtime.MutableState<List<String>>,
    private val selectedGenre1: androidx.compose.runtime.MutableState<String>,
    private val selectedGenre2: androidx.compose.runtime.MutableState<String>,
    private val selectedGenre3: androidx.compose.runtime.MutableState<String>,
    private val selectedGenre4: androidx.compose.runtime.MutableState<String>,
    private val selectedGenre5: androidx.compose.runtime.MutableState<String>,
    private val settings: AppSettings,
    private val continueWatchingMovies: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    private val recentlyReleasedMovies: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    private val recentlyAddedMovies: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    private val topUnwatchedMovies: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    private val recentlyWatchedMovies: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    private val favoriteMovies: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    private val genreMovies1: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    private val genreMovies2: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    private val genreMovies3: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    private val genreMovies4: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    private val genreMovies5: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    private val libraryItems: androidx.compose.runtime.MutableState<List<JellyfinItem>>,
    private val highlightedItem: androidx.compose.runtime.MutableState<JellyfinItem?>,
    private val instantHighlightedItem: androidx.compose.runtime.MutableState<JellyfinItem?>
) {
    // Runs the whole sequence in one try block. A failure at any step (genre fetch, random pick or
    // row request) is logged and skips the remaining steps, so the highlight keeps its old value.
    suspend fun load() {
        try {
            android.util.Log.d("MoviesLibraryScreen", "Fetching movies for library: $libraryName (ID: $libraryId)")
            
            // Fetch actual movie genres from the library first
            val actualGenres = apiService.getMovieGenresFromLibrary(libraryId)
            // The full genre list is published even though at most five of its entries are used
            // for rows.
            availableGenres.value = actualGenres
            
            // Determine which genres to display
            val (genre1, genre2, genre3, genre4, genre5) = run {
                // Example: if the library returns ["Drama", "Anime"] and movieGenres contains only
                // "Drama" of these, then standardGenres is ["Drama"]. Slots two to five are then
                // filled with random movieGenres entries.
                if (actualGenres.isNotEmpty()) {
                    // Try to find standard genres first from the actual library genres
                    val standardGenres = actualGenres.filter { movieGenres.contains(it) }
                    val selectedGenres = if (standardGenres.isNotEmpty()) {
                        // shuffled().take(5) yields up to five distinct entries in random order.
                        // With fewer than five matches, the missing slots are filled by the
                        // getOrElse calls below.
                        standardGenres.shuffled().take(5)
                    } else {
                        // Reached when the library has genres but none of them appear in
                        // movieGenres, so the library's own names drive the rows.
                        actualGenres.shuffled().take(5)
                    }
                    // The nested pairs are flattened into a five-element list, so the
                    // destructuring above reads component1 to component5. Each getOrElse falls
                    // back to a random movieGenres entry, which may repeat a genre already chosen.
                    // If movieGenres is empty, random() throws and control lands in the catch
                    // below.
                    Pair(
                        Pair(selectedGenres.getOrElse(0) { movieGenres.random() }, selectedGenres.getOrElse(1) { movieGenres.random() }),
                        Pair(selectedGenres.getOrElse(2) { movieGenres.random() }, selectedGenres.getOrElse(3) { movieGenres.random() })
                    ).let { pair -> listOf(pair.first.first, pair.first.second, pair.second.first, pair.second.second, selectedGenres.getOrElse(4) { movieGenres.random() }) }
                } else {
                    // Fallback to standard genres if the library has none
                    val shuffledStandard = movieGenres.shuffled().take(5)
                    // Same flattening for libraries with no genres. If movieGenres has fewer than
                    // five entries, the gaps are filled with random repeats from it.
                    Pair(
                        Pair(shuffledStandard.getOrElse(0) { movieGenres.random() }, shuffledStandard.getOrElse(1) { movieGenres.random() }),
                        Pair(shuffledStandard.getOrElse(2) { movieGenres.random() }, shuffledStandard.getOrElse(3) { movieGenres.random() })
                    ).let { pair -> listOf(pair.first.first, pair.first.second, pair.second.first, pair.second.second, shuffledStandard.getOrElse(4) { movieGenres.random() }) }
                }
            }
            
            // The chosen genres are stored before the rows load, so they stay set even if row
            // loading throws.
            selectedGenre1.value = genre1
            selectedGenre2.value = genre2
            selectedGenre3.value = genre3
            selectedGenre4.value = genre4
            selectedGenre5.value = genre5
            
            // Load all movies
            kotlinx.coroutines.coroutineScope {
                // coroutineScope suspends until this call and any child coroutines it starts have
                // finished, so the counts logged below reflect the finished rows. An exception
                // thrown inside it reaches the catch below.
                loadMoviesLibrary(
                    apiService, libraryId, settings, genre1, genre2, genre3, genre4, genre5,
                    continueWatchingMovies, recentlyReleasedMovies, recentlyAddedMovies,
                    topUnwatchedMovies, recentlyWatchedMovies, favoriteMovies,
                    genreMovies1, genreMovies2, genreMovies3, genreMovies4, genreMovies5,
                    libraryItems
                )
            }
            
            // Log gathered data
            android.util.Log.d("MoviesLibraryScreen", "Loaded movies for '$libraryName': " +
                "continueWatching=${continueWatchingMovies.value.size}, " +
                "recentlyReleased=${recentlyReleasedMovies.value.size}, " +
                "recentlyAdded=${recentlyAddedMovies.value.size}, " +
                "topUnwatched=${topUnwatchedMovies.value.size}, " +
                "recentlyWatched=${recentlyWatchedMovies.value.size}, " +
                "favorites=${favoriteMovies.value.size}, " +
                "genre1(${selectedGenre1.value})=${genreMovies1.value.size}, " +
                "genre2(${selectedGenre2.value})=${genreMovies2.value.size}, " +
                "library=${libraryItems.value.size}")

            // Set initial highlight from the first available item
            val firstItem = continueWatchingMovies.value.firstOrNull() 
                ?: recentlyReleasedMovies.value.firstOrNull() 
                ?: recentlyAddedMovies.value.firstOrNull()
            // The preference order is continue watching, then recently released, then recently
            // added. If all three rows are empty, both highlight states keep their previous
            // values.
            if (firstItem != null) {
                highlightedItem.value = firstItem
                // Also set instant item initially
                instantHighlightedItem.value = firstItem
            }
        } catch (e: Exception) {
            // The exception is not rethrown, so the caller gets the same return whether the load
            // failed or the library is empty.
            android.util.Log.e("MoviesLibraryScreen", "Error loading movies for library $libraryId", e)
        }
    }
}

/**
 * Fills each row state with one request after another, in the order written. A request that throws
 * leaves the later rows at their old values and propagates to the caller. A null apiService turns
 * every row into an empty list. Every request except the full item list is capped at
 * settings.rowCardCount.
 */
suspend fun loadMoviesLibrary(
    apiService: JellyfinApiService?,
    libraryId: String,
    settings: AppSettings,
    continueWatchingMovies: MutableState<List<JellyfinItem>>,
    recentlyReleasedMovies: MutableState<List<JellyfinItem>>,
    recentlyAddedMovies: MutableState<List<JellyfinItem>>,
    topUnwatchedMovies: MutableState<List<JellyfinItem>>,
    recentlyWatchedMovies: MutableState<List<JellyfinItem>>,
    favoriteMovies: MutableState<List<JellyfinItem>>,
    selectedGenre1: MutableState<String?>,
    genreMovies1: MutableState<List<JellyfinItem>>,
    selectedGenre2: MutableState<String?>,
    genreMovies2: MutableState<List<JellyfinItem>>,
    selectedGenre3: MutableState<String?>,
    genreMovies3: MutableState<List<JellyfinItem>>,
    selectedGenre4: MutableState<String?>,
    genreMovies4: MutableState<List<JellyfinItem>>,
    selectedGenre5: MutableState<String?>,
    genreMovies5: MutableState<List<JellyfinItem>>,
    selectedTab: MutableState<String>,
    libraryItems: MutableState<List<JellyfinItem>>,
) {
    // Each row is assigned as soon as its request returns, so the UI may show earlier rows while
    // later requests are still pending.
    continueWatchingMovies.value = apiService?.getContinueWatchingMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    recentlyReleasedMovies.value = apiService?.getRecentlyReleasedMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    recentlyAddedMovies.value = apiService?.getRecentlyAddedMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    topUnwatchedMovies.value = apiService?.getTopUnwatchedMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    recentlyWatchedMovies.value = apiService?.getRecentlyWatchedMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    favoriteMovies.value = apiService?.getFavoriteMoviesFromLibrary(libraryId, settings.rowCardCount) ?: emptyList()
    // Genre rows use whatever genre the state holds at call time. A null genre is passed to the
    // API call as it stands.
    genreMovies1.value = apiService?.getMoviesByGenreFromLibrary(libraryId, selectedGenre1.value, settings.rowCardCount) ?: emptyList()
    genreMovies2.value = apiService?.getMoviesByGenreFromLibrary(libraryId, selectedGenre2.value, settings.rowCardCount) ?: emptyList()
    genreMovies3.value = apiService?.getMoviesByGenreFromLibrary(libraryId, selectedGenre3.value, settings.rowCardCount) ?: emptyList()
    genreMovies4.value = apiService?.getMoviesByGenreFromLibrary(libraryId, selectedGenre4.value, settings.rowCardCount) ?: emptyList()
    genreMovies5.value = apiService?.getMoviesByGenreFromLibrary(libraryId, selectedGenre5.value, settings.rowCardCount) ?: emptyList()
    // The full item list is only loaded while the library tab is shown
    if (selectedTab.value == "library") {
        // On any other tab, libraryItems is not cleared and keeps its previous contents. This
        // request passes no card-count limit.
        libraryItems.value = apiService?.getAllLibraryItems(libraryId) ?: emptyList()
    }
}
