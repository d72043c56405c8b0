/*
 * Tells the server that playback of the item has started again at position zero.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

suspend fun reportPlaybackStartAfterError(apiService: JellyfinApiService, item: JellyfinItem) {
    apiService.reportPlaybackStart(item.id, 0L)
}
