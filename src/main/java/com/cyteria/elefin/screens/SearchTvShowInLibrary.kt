/*
 * Resolves a Jellyseerr TV show to a Jellyfin library item by trying a linked Jellyfin id, then a
 * TMDB id lookup, then a title-and-year lookup. The first hit goes to onItemClick with 0L. If
 * nothing matches, the show is stored in showToRequest. A null apiService makes every lookup null,
 * so the show goes straight to showToRequest.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyseerr.JellyseerrTvShow

internal suspend fun searchTvShowInLibrary(
    show: JellyseerrTvShow,
    apiService: JellyfinApiService?,
    onItemClick: (JellyfinItem, Long) -> Unit,
    showToRequest: MutableState<JellyseerrTvShow?>
) {
    Log.d("TvShowsLibraryScreen", "Searching for TV show: ${show.name} (ID: ${show.id})")

    val jellyfinId = show.mediaInfo?.jellyfinId
    if (jellyfinId != null) {
        val existingItem = apiService?.getItemDetails(jellyfinId)
        // A linked id that returns no item falls through to the lookups below instead of stopping.
        if (existingItem != null) {
            Log.d("TvShowsLibraryScreen", "Found TV show in library via Jellyseerr: ${existingItem.name}")
            onItemClick(existingItem, 0L)
            return
        }
    }

    val tvItem = apiService?.findItemByTmdbId(show.id, "Series")

    if (tvItem != null) {
        Log.d("TvShowsLibraryScreen", "Found TV show in library: ${tvItem.name} (ID: ${tvItem.id})")
        onItemClick(tvItem, 0L)
    } else {
        // take(4) keeps the first four characters, or the whole string if it is shorter. A null
        // date passes a null year.
        val year = show.firstAirDate?.take(4)
        // A null name is searched as an empty string.
        val tvItemByTitle = apiService?.findItemByTitle(
            show.name ?: "",
            year,
            "Series"
        )
        if (tvItemByTitle != null) {
            Log.d("TvShowsLibraryScreen", "Found TV show in library: ${tvItemByTitle.name} (ID: ${tvItemByTitle.id})")
            onItemClick(tvItemByTitle, 0L)
        } else {
            Log.d("TvShowsLibraryScreen", "TV show not found in library: ${show.name}")
            showToRequest.value = show
        }
    }
}
