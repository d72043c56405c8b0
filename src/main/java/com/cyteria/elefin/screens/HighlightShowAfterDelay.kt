/*
 * Sets the highlighted-show state to the given show after a pause.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyseerr.JellyseerrTvShow
import kotlinx.coroutines.delay

internal suspend fun highlightShowAfterDelay(
    show: JellyseerrTvShow,
    discoverHighlightedShow: MutableState<JellyseerrTvShow?>
) {
    // Cancelling the calling coroutine during this pause skips the assignment.
    delay(500)
    discoverHighlightedShow.value = show
}
