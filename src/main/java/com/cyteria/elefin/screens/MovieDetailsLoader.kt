/*
 * Fetches the full record for one item and publishes it into a shared Compose state; any exception
 * is logged rather than thrown to the caller.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

internal class MovieDetailsLoader(
    private val apiService: JellyfinApiService?,
    private val item: JellyfinItem,
    private val instantHighlightedItemDetails: MutableState<JellyfinItem?>
) {
    suspend fun load() {
        try {
            val fullDetails = apiService?.getItemDetails(item.id)
            // A null result, including when apiService is null, leaves the previous details in
            // place.
            if (fullDetails != null) {
                instantHighlightedItemDetails.value = fullDetails
            }
        } catch (e: Exception) {
            android.util.Log.e("MoviesLibraryScreen", "Error fetching item details", e)
        }
    }
}
