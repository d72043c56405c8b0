/*
 * Requests a single season of a show on the IO dispatcher, then clears the in-progress flag and
 * reports the outcome through the state holders and a short toast.
 */
package com.cyteria.elefin.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyseerr.JellyseerrApiService
import com.cyteria.elefin.jellyseerr.JellyseerrSeason
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun requestSeason(
    jellyseerrApiService: JellyseerrApiService?,
    showId: Int,
    season: JellyseerrSeason,
    isRequesting: MutableState<Boolean>,
    context: Context,
    requestSuccess: MutableState<Boolean>,
    requestError: MutableState<String?>
) {
    val result = withContext(Dispatchers.IO) {
        jellyseerrApiService?.requestTvShow(showId, listOf(season.seasonNumber))
    }
    isRequesting.value = false
    // withContext has returned to the caller's dispatcher by now, so the toasts and state writes
    // below do not run on the IO dispatcher.
    result?.fold(
        onSuccess = { request ->
            requestSuccess.value = true
            Toast.makeText(context, "Season ${season.seasonNumber} requested!", Toast.LENGTH_SHORT).show()
        },
        onFailure = { error ->
            requestError.value = error.message
            Toast.makeText(context, "Failed: ${error.message}", Toast.LENGTH_SHORT).show()
        }
    ) ?: run {
        // Reached only when the service is null, so no request was sent and no toast is shown.
        requestError.value = "API Error"
    }
}
