/*
 * Sends a movie request on the IO dispatcher, then ends the busy flag and records the outcome in
 * Compose state, showing a toast for success or failure.
 */
package com.cyteria.elefin.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyseerr.JellyseerrApiService
import com.cyteria.elefin.jellyseerr.JellyseerrMovie
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitRequest(
    service: JellyseerrApiService?,
    displayMovie: JellyseerrMovie,
    isRequesting: MutableState<Boolean>,
    context: Context,
    requestSuccess: MutableState<Boolean>,
    requestStatus: MutableState<Int?>,
    requestError: MutableState<String?>
) {
    val result = withContext(Dispatchers.IO) {
        // A null service makes result null, which the first branch reports as not configured.
        service?.requestMovie(displayMovie.id)
    }
    
    // Reset before branching so that all three outcomes clear the busy flag.
    isRequesting.value = false
    
    when {
        result == null -> {
            requestError.value = "Jellyseerr not configured"
        }
        result.isSuccess -> {
            // Cannot throw here, because this branch runs only when isSuccess is true.
            val response = result.getOrThrow()
            requestSuccess.value = true
            requestStatus.value = response.status
            Toast.makeText(
                context,
                "${displayMovie.title} has been requested!",
                Toast.LENGTH_SHORT
            ).show()
        }
        result.isFailure -> {
            val error = result.exceptionOrNull()
            // Falls back to a generic text when the exception or its message is null.
            requestError.value = error?.message ?: "Request failed"
            Toast.makeText(
                context,
                "Failed to request: ${error?.message}",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
