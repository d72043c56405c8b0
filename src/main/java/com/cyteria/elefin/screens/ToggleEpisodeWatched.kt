/*
 * Flips an episode's watched state on the server, then re-reads the episode. The fresh copy goes
 * into both Compose states and the optional callback. A false result, a null refetch or any
 * exception leaves the states untouched and is only logged.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun toggleEpisodeWatched(
    isAlreadyWatched: Boolean,
    service: JellyfinApiService,
    displayEpisode: JellyfinItem,
    currentEpisode: MutableState<JellyfinItem?>,
    episodeDetails: MutableState<JellyfinItem?>,
    onEpisodeUpdated: ((JellyfinItem) -> Unit)?,
) {
    try {
        // isAlreadyWatched picks the direction: true calls markAsUnwatched, false calls
        // markAsWatched.
        val success = if (isAlreadyWatched) {
            service.markAsUnwatched(displayEpisode.id)
        } else {
            service.markAsWatched(displayEpisode.id)
        }

        if (success) {
            val action = if (isAlreadyWatched) "unwatched" else "watched"
            Log.d("SeriesDetails", "Episode ${displayEpisode.id} marked as $action")

            // Waits 800 ms after a successful mark, so the episode is read back only after that
            // pause.
            delay(800)

            // Re-fetch the episode to pick up its updated user data
            val updatedEpisode = service.getItemDetails(displayEpisode.id)
            if (updatedEpisode != null) {
                val updatedPlayed = updatedEpisode.userData?.played
                val updatedPercentage = updatedEpisode.userData?.playedPercentage

                Log.d("SeriesDetails", "Refreshed episode UserData: Played=$updatedPlayed, PlayedPercentage=$updatedPercentage")

                // Both states get the same refreshed item, so the current episode and its details
                // agree on played and playedPercentage.
                currentEpisode.value = updatedEpisode
                episodeDetails.value = updatedEpisode

                // The callback runs on the Main dispatcher, whatever dispatcher this function was
                // called from.
                withContext(Dispatchers.Main) {
                    onEpisodeUpdated?.invoke(updatedEpisode)
                }

                Log.d("SeriesDetails", "Episode marked as $action, triggering episodes list refresh")
            }
        } else {
            val action = if (isAlreadyWatched) "unwatched" else "watched"
            Log.w("SeriesDetails", "Failed to mark episode as $action")
        }
    } catch (e: Exception) {
        val action = if (isAlreadyWatched) "unwatched" else "watched"
        Log.e("SeriesDetails", "Error marking episode as $action", e)
    }
}
