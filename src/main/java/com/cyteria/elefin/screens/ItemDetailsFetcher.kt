/*
 * Loads full details for an item and publishes them to Compose state. The loading flag is cleared
 * whether the request succeeds or fails with an ordinary exception.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import java.util.concurrent.CancellationException

internal suspend fun fetchItemDetails(
    item: JellyfinItem,
    apiService: JellyfinApiService,
    refreshTrigger: MutableState<Int>,
    itemDetails: MutableState<JellyfinItem?>,
    isLoading: MutableState<Boolean>
) {
    try {
        Log.d("MovieDetailsScreen", "Fetching item details for: ${item.id} (${item.name}) [refresh=${refreshTrigger.value}]")
        Log.d("MovieDetailsScreen", "Initial item UserData: ${item.userData}")

        val details = apiService.getItemDetails(item.id)
        // The result is stored even when it is null. If an exception is thrown, itemDetails keeps
        // its previous value.
        itemDetails.value = details
        Log.d("MovieDetailsScreen", "Fetched item details UserData: ${details?.userData}")
        Log.d("MovieDetailsScreen", "Fetched item PositionTicks: ${details?.userData?.positionTicks}")

        isLoading.value = false
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("MovieDetailsScreen", "Error fetching item details", e)
        isLoading.value = false
    }
}
