package com.cyteria.elefin.screens

import androidx.compose.runtime.mutableStateOf

/** Passes a request to focus an episode (by its place in the season shown) to the series screen's episode row. */
object EpisodeNavigationManager {
    /** The episode waiting for focus; the episode row takes it and clears it. */
    val pendingFocusIndex = mutableStateOf<Int?>(null)

    fun focusEpisode(index: Int) {
        pendingFocusIndex.value = index
    }
}
