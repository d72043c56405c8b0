/*
 * Searches OpenSubtitles for an episode and writes the results into shared Compose state. It
 * prefers the episode's IMDb id and falls back to the series' IMDb id, fetched through apiService.
 * The episode's TMDb id is always passed too. A text query is sent only when neither id exists. On
 * an exception the results are cleared, and isSearching is reset in finally on every path.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.subtitles.OpenSubtitlesApi
import com.cyteria.elefin.subtitles.SubtitleResult

internal suspend fun searchEpisodeSubtitles(
    item: JellyfinItem,
    language: String,
    itemDetails: MutableState<JellyfinItem?>,
    apiService: JellyfinApiService?,
    searchResults: MutableState<List<SubtitleResult>>,
    isSearching: MutableState<Boolean>
) {
    try {
        var imdbId = item.providerIds?.get("Imdb")
        if (imdbId == null) {
            // Fall back to the series' IMDb id when the episode has none
            val seriesId = itemDetails.value?.seriesId
            // Both the loaded series id and an API service are required; without either, imdbId
            // stays null.
            if (seriesId != null && apiService != null) {
                val seriesDetails = apiService.getItemDetails(seriesId)
                imdbId = seriesDetails?.providerIds?.get("Imdb")
            }
        }
        val tmdbId = item.providerIds?.get("Tmdb")
        // For example, with no IMDb or TMDb id and a null seriesName, the query is item.name; if
        // either id is present, the query is null.
        val query = if (imdbId == null && tmdbId == null) item.seriesName ?: item.name else null
        // Season (parentIndexNumber) and episode (indexNumber) are passed unchanged and may be
        // null.
        searchResults.value = OpenSubtitlesApi.searchSubtitles(
            imdbId, tmdbId, query, language, item.parentIndexNumber, item.indexNumber
        )
    } catch (e: Exception) {
        Log.e("EpisodeSubtitleDialog", "Error searching subtitles", e)
        searchResults.value = emptyList()
    } finally {
        isSearching.value = false
    }
}
