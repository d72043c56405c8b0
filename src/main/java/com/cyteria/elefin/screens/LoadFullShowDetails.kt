/*
 * Fetches a show's full details by its id and stores them in a Compose state holder.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyseerr.JellyseerrApiService
import com.cyteria.elefin.jellyseerr.JellyseerrTvShow

internal suspend fun loadFullShowDetails(
    jellyseerrApiService: JellyseerrApiService,
    show: JellyseerrTvShow,
    fullShowDetails: MutableState<JellyseerrTvShow?>
) {
    val details = jellyseerrApiService.getTvShowDetails(show.id)
    // Not reached if the fetch throws, so the state keeps its previous value.
    fullShowDetails.value = details
}
