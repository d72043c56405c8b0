/*
 * Suspend wrappers that pass a series' id to the API service to load its full details or its
 * seasons.
 */
package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

private suspend fun fetchItemDetails(
    apiService: JellyfinApiService,
    series: JellyfinItem
): JellyfinItem? = apiService.getItemDetails(series.id)

private suspend fun fetchSeasons(
    apiService: JellyfinApiService,
    series: JellyfinItem
): List<JellyfinItem> = apiService.getSeasons(series.id)
