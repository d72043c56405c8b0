/*
 * Reports playback of item stopped at positionTicks, then marks it watched. Errors are logged and
 * swallowed, and if the stop report throws, the item is not marked watched.
 */
package com.cyteria.elefin.screens

import android.util.Log
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

internal suspend fun reportPlaybackStoppedAndMarkWatched(apiService: JellyfinApiService, item: JellyfinItem, positionTicks: Long) {
    try {
        apiService.reportPlaybackStopped(itemId = item.id, positionTicks = positionTicks)
        apiService.markAsWatched(item.id)
        Log.d("JellyfinPlayer", "🎬 Step 3: Reported playback stopped")
    } catch (e: Exception) {
        Log.w("JellyfinPlayer", "🎬 Step 3: Error reporting", e)
    }
}
