package com.cyteria.elefin.screens

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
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
            // Cache preload runs on the IO dispatcher; the repository calls below run on the
            // caller's context.
            withContext(Dispatchers.IO) { preloadLibraryCache(context) }
            repository.triggerLibraryScanAndRefresh()
            repository.fetchLibraries()
            Log.d("JellyfinHomeScreen", "Manual refresh completed")
        } catch (e: Exception) {
            Log.e("JellyfinHomeScreen", "Manual refresh error", e)
        } finally {
            // Runs on success or failure, so the refreshing flag always clears; errors are only
            // logged.
            isRefreshing.value = false
        }
    }
}
