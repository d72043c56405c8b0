package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

// Loads series details and seasons in parallel, then the episodes of the first season
internal suspend fun CoroutineScope.loadSeriesDetails(
    apiService: JellyfinApiService,
    item: JellyfinItem,
    itemDetails: MutableState<JellyfinItem?>,
    seasons: MutableState<List<JellyfinItem>>,
    isLoadingSeasons: MutableState<Boolean>,
    episodes: MutableState<List<JellyfinItem>>,
    isLoadingEpisodes: MutableState<Boolean>
) {
    // Both requests start before either is awaited, so they run concurrently; details are stored
    // before seasons.
    try {
        // The requests run in their own scope, so a failed one ends in the catch below instead
        // of cancelling the caller's scope.
        coroutineScope {
            // Launch async tasks for series details and seasons
            val detailsJob =
                async { apiService.getItemDetails(item.id) }
            val seasonsJob =
                async { apiService.getSeasons(item.id) }

            // Wait for series details and seasons
            setItemDetails(itemDetails, detailsJob.await())
            val seasonList = seasonsJob.await()
            setSeasons(seasons, seasonList)
            // The seasons flag is cleared before episodes are fetched, so the season list can show
            // first.
            setIsLoadingSeasons(isLoadingSeasons, false)

            // Load episodes for the first season only
            if (seasonList.isNotEmpty()) {
                // Only the first season's episodes are fetched; with no seasons, episodes and their
                // flag stay unchanged.
                val episodesJob =
                    apiService.getEpisodes(item.id, seasonList[0].id)
                setEpisodes(episodes, episodesJob)
                setIsLoadingEpisodes(isLoadingEpisodes, false)
            }
        }
    } catch (e: CancellationException) {
        throw e // Re-throw cancellation
    } catch (e: Exception) {
        Log.e("SeriesDetailsScreen", "Error fetching series details", e)
        // Any failure clears both loading flags; values already stored are kept.
        setIsLoadingSeasons(isLoadingSeasons, false)
        setIsLoadingEpisodes(isLoadingEpisodes, false)
    }
}
