package com.cyteria.elefin.jellyfin

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The home screen's rows. Each fetch asks [apiService] and replaces its row; a failed request
 * leaves the row empty (the service logs it). The rows start empty.
 */
class JellyfinRepository(val apiService: JellyfinApiService) {
    private val _continueWatching = MutableStateFlow<List<JellyfinItem>>(emptyList())
    private val _nextUp = MutableStateFlow<List<JellyfinItem>>(emptyList())
    private val _recentlyAddedMovies = MutableStateFlow<List<JellyfinItem>>(emptyList())
    private val _recentlyReleasedMovies = MutableStateFlow<List<JellyfinItem>>(emptyList())
    private val _libraries = MutableStateFlow<List<JellyfinItem>>(emptyList())
    private val _collections = MutableStateFlow<List<JellyfinItem>>(emptyList())
    private val _recentlyAddedShows = MutableStateFlow<List<JellyfinItem>>(emptyList())
    private val _recentlyAddedEpisodes = MutableStateFlow<List<JellyfinItem>>(emptyList())
    private val _libraryItems = MutableStateFlow<List<JellyfinItem>>(emptyList())

    val continueWatching: StateFlow<List<JellyfinItem>> = _continueWatching.asStateFlow()
    val nextUp: StateFlow<List<JellyfinItem>> = _nextUp.asStateFlow()
    val recentlyAddedMovies: StateFlow<List<JellyfinItem>> = _recentlyAddedMovies.asStateFlow()
    val recentlyReleasedMovies: StateFlow<List<JellyfinItem>> = _recentlyReleasedMovies.asStateFlow()
    val libraries: StateFlow<List<JellyfinItem>> = _libraries.asStateFlow()
    val collections: StateFlow<List<JellyfinItem>> = _collections.asStateFlow()
    val recentlyAddedShows: StateFlow<List<JellyfinItem>> = _recentlyAddedShows.asStateFlow()
    val recentlyAddedEpisodes: StateFlow<List<JellyfinItem>> = _recentlyAddedEpisodes.asStateFlow()

    /** The items of the library last passed to [fetchLibraryItems]. */
    val libraryItems: StateFlow<List<JellyfinItem>> = _libraryItems.asStateFlow()

    suspend fun fetchContinueWatching() {
        _continueWatching.value = apiService.getContinueWatching()
    }

    suspend fun fetchNextUp() {
        _nextUp.value = apiService.getNextUp()
    }

    suspend fun fetchRecentlyAddedMovies() {
        _recentlyAddedMovies.value = apiService.getRecentlyAddedMovies()
    }

    suspend fun fetchRecentlyReleasedMovies() {
        _recentlyReleasedMovies.value = apiService.getRecentlyReleasedMovies()
    }

    suspend fun fetchLibraries() {
        _libraries.value = apiService.getLibraries()
    }

    suspend fun fetchCollections() {
        _collections.value = apiService.getCollections()
    }

    suspend fun fetchRecentlyAddedShows() {
        _recentlyAddedShows.value = apiService.getRecentlyAddedShows()
    }

    suspend fun fetchRecentlyAddedEpisodes() {
        _recentlyAddedEpisodes.value = apiService.getRecentlyAddedEpisodes()
    }

    suspend fun fetchLibraryItems(libraryId: String) {
        _libraryItems.value = apiService.getAllLibraryItems(libraryId)
    }

    /**
     * Starts a scan of every library on the server, then fetches the item rows again. The scan
     * runs on the server in the background, so items it finds later show up at the next fetch.
     */
    suspend fun triggerLibraryScanAndRefresh() {
        apiService.triggerLibraryScan()
        fetchContinueWatching()
        fetchNextUp()
        fetchRecentlyAddedMovies()
        fetchRecentlyReleasedMovies()
        fetchCollections()
        fetchRecentlyAddedShows()
        fetchRecentlyAddedEpisodes()
    }
}
