/*
 * Runs a user-requested refresh: it first queues each library's leading posters with Coil, then
 * asks the repository to scan and refetch the libraries, and logs the result. Exceptions are
 * logged rather than rethrown, and the refreshing flag is cleared on both paths.
 */
package com.cyteria.elefin.screens

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import coil.Coil
import coil.request.ImageRequest
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ManualRefreshJob(
    private val repository: JellyfinRepository,
    private val context: Context,
    private val isRefreshing: MutableState<Boolean>
) {
    suspend fun refresh() {
        try {
            // The preload calls the server, so it runs on the IO dispatcher; it only enqueues
            // image requests, so it returns before the images finish loading.
            withContext(Dispatchers.IO) { preloadLibraryCache(context) }
            repository.triggerLibraryScanAndRefresh()
            repository.fetchLibraries()
            Log.d("JellyfinHomeScreen", "Manual refresh completed")
        } catch (e: Exception) {
            Log.e("JellyfinHomeScreen", "Manual refresh error", e)
        } finally {
            // This runs in finally so that a failed scan or fetch cannot leave the flag stuck at
            // true.
            isRefreshing.value = false
        }
    }
}

/** Queues the first posters of every library for Coil's caches, at the cards' size, so they show at once. */
internal suspend fun preloadLibraryCache(context: Context) {
    val apiService = JellyfinApiService(context)
    val settings = AppSettings(context)
    // These widths match the 300/400 widths used by the poster preload jobs.
    val width = if (settings.reducePosterResolution) 300 else 400
    for (library in apiService.getLibraries()) {
        for (item in apiService.getAllLibraryItems(library.id).take(settings.rowCardCount)) {
            Coil.imageLoader(context).enqueue(
                ImageRequest.Builder(context).data(apiService.getImageUrl(item.id, "Primary", item.imageTags?.get("Primary"), maxWidth = width))
                    .headers(apiService.getImageRequestHeaders()).build()
            )
        }
    }
}
