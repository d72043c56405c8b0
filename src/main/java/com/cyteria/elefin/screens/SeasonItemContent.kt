/*
 * Draws one lazy-list row per index by casting the list item at that index to a season and showing
 * a request entry for it under the show's id.
 */
package com.cyteria.elefin.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.cyteria.elefin.jellyseerr.JellyseerrApiService
import com.cyteria.elefin.jellyseerr.JellyseerrSeason
import com.cyteria.elefin.jellyseerr.JellyseerrTvShow

internal class SeasonItemContent(
    private val items: List<Any?>,
    private val displayShow: JellyseerrTvShow,
    private val jellyseerrApiService: JellyseerrApiService?,
    private val context: Context
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Throws ClassCastException if the entry at this index is not a JellyseerrSeason, and that
        // includes a null entry.
        val season = items[index] as JellyseerrSeason
        SeasonRequestItem(
            season = season,
            showId = displayShow.id,
            jellyseerrApiService = jellyseerrApiService,
            context = context
        )
    }
}
