/*
 * Loads the episodes of the season chosen by selectedSeasonIndex from the seasons list and writes
 * them into episodes. isLoadingEpisodes stays true only while the request runs. Failures are
 * logged, and episodes are left as they were.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

// Fetches the episodes of the currently selected season
internal suspend fun CoroutineScope.loadSeasonEpisodes(
    apiService: JellyfinApiService,
    item: JellyfinItem,
    isLoadingEpisodes: MutableState<Boolean>,
    seasons: MutableState<List<JellyfinItem>>,
    selectedSeasonIndex: MutableState<Int>,
    episodes: MutableState<List<JellyfinItem>>
) {
    try {
        setIsLoadingEpisodes(isLoadingEpisodes, true)
        // An empty seasons list or an out-of-range index throws here and ends in the generic
        // catch, which only clears the loading flag.
        val seasonId = getSeasons(seasons)[getSelectedSeasonIndex(selectedSeasonIndex)].id
        val fetchedEpisodes = apiService.getEpisodes(item.id, seasonId)
        setEpisodes(episodes, fetchedEpisodes)
        setIsLoadingEpisodes(isLoadingEpisodes, false)
    } catch (e: CancellationException) {
        throw e // Re-throw cancellation
    } catch (e: Exception) {
        Log.e("SeriesDetailsScreen", "Error fetching episodes", e)
        setIsLoadingEpisodes(isLoadingEpisodes, false)
    }
}
