/*
 * Refreshes the home screen's content by calling the repository's fetch methods in the order
 * listed; a null repository makes this do nothing.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinRepository

internal suspend fun fetchHomeContent(repository: JellyfinRepository?) {
    repository?.let { repo ->
        repo.fetchContinueWatching()
        repo.fetchNextUp()
        repo.fetchRecentlyAddedMovies()
        repo.fetchRecentlyReleasedMovies()
        repo.fetchLibraries()
        repo.fetchCollections()
        repo.fetchRecentlyAddedShows()
        repo.fetchRecentlyAddedEpisodes()
    }
}
