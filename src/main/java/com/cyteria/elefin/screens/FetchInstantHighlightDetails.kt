package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

// Fetch full details for the instantly highlighted item
suspend fun fetchInstantHighlightDetails(
    apiService: JellyfinApiService?,
    item: JellyfinItem,
    instantHighlightedItemDetails: MutableState<JellyfinItem?>
) {
    try {
        // Fetch the full item details from the server
        val freshDetails = apiService?.getItemDetails(item.id)
        // A null apiService or a null result leaves the previous details in place.
        if (freshDetails != null) {
            instantHighlightedItemDetails.value = freshDetails
        }
    } catch (e: Exception) {
        // On failure the shown details stay unchanged.
        Log.e("TvShowsLibraryScreen", "Error fetching item details", e)
    }
}
