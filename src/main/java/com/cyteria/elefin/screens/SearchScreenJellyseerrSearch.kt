/*
 * Searches Jellyseerr when it is enabled, converts each result into a JellyfinItem and appends the
 * batch to the shared result list under a lock. Nothing is added when the flag is off, the service
 * is null, the response is null or empty, or any exception is thrown.
 */
package com.cyteria.elefin.screens

import android.util.Log

import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyseerr.JellyseerrApiService
import com.cyteria.elefin.jellyseerr.JellyseerrImageUrl

internal suspend fun searchJellyseerr(
    includeJellyseerr: Boolean,
    jellyseerrApiService: JellyseerrApiService?,
    query: String,
    allResults: MutableList<JellyfinItem>
) {
    if (!includeJellyseerr) return
    if (jellyseerrApiService == null) return
    try {
        val jellyseerrResponse = jellyseerrApiService.search(query)
        if (jellyseerrResponse != null && jellyseerrResponse.results.isNotEmpty()) {
            // Convert Jellyseerr results into Jellyfin items so they can be shown alongside library results
            val converted = jellyseerrResponse.results.map { result ->
                val itemType = if (result.mediaType == "tv") "Series" else "Movie"
                // The id gets a jellyseerr_ prefix and result.id is kept under Tmdb in
                // providerIds. The year is the first four characters of displayDate, so
                // "2021-05-03" gives 2021 and a non-numeric prefix gives null.
                JellyfinItem(
                    id = "jellyseerr_${result.id}",
                    name = result.displayTitle.orEmpty(),
                    overview = result.overview,
                    productionYear = result.displayDate?.take(4)?.toIntOrNull(),
                    imageTags = JellyseerrImageUrl.poster(result.posterPath)?.let { mapOf("Primary" to it) },
                    providerIds = mapOf("Tmdb" to result.id.toString()),
                    type = itemType,
                )
            }
            synchronized(allResults) {
                allResults.addAll(converted)
            }
        }
    } catch (e: Exception) {
        Log.e("SearchScreen", "Error searching Jellyseerr", e)
    }
}
