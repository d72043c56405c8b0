/*
 * Flips an item's watched flag on the Jellyfin server, waits briefly, then reloads the item and
 * publishes it to the caller's state on the main thread. Failures are only logged and never
 * rethrown, so callers get no result.
 */
package com.cyteria.elefin.screens

import android.util.Log

import androidx.compose.runtime.MutableState

import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun markWatchedState(
    isAlreadyWatched: Boolean,
    service: JellyfinApiService,
    displayItem: JellyfinItem,
    internalItem: MutableState<JellyfinItem?>
) {
    try {
        // isAlreadyWatched picks the direction: true unmarks, false marks.
        val success = if (isAlreadyWatched) {
            service.markAsUnwatched(displayItem.id)
        } else {
            service.markAsWatched(displayItem.id)
        }

        if (success) {
            Log.d("MovieDetails", "Item ${displayItem.id} marked as ${if (isAlreadyWatched) "unwatched" else "watched"}")

            // Refresh item details to get updated state
            delay(800)

            // Runs after the 800 ms pause; a null result leaves internalItem unchanged.
            val freshDetails =
                service.getItemDetails(displayItem.id)
            if (freshDetails != null) {
                // The state is written on the main dispatcher, since this function may be running
                // on another one.
                withContext(Dispatchers.Main) {
                    internalItem.value = freshDetails
                }
                Log.d(
                    "MovieDetails",
                    "Item details refreshed, Played=${freshDetails.userData?.played}, PlayedPercentage: ${freshDetails.userData?.playedPercentage}")
            }
        } else {
            Log.w("MovieDetails", "Failed to mark item as ${if (isAlreadyWatched) "unwatched" else "watched"}")
        }
    } catch (e: Exception) {
        // Catches exceptions from the mark call and from the refresh alike.
        Log.e("MovieDetails", "Error marking item as ${if (!isAlreadyWatched) "watched" else "unwatched"}", e)
    }
}
