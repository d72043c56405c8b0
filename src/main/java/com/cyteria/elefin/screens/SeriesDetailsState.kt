/*
 * Each function reads or replaces the value of one Compose MutableState holder that the caller
 * passes in, so code given the holders can drive the series screen through plain calls; writing a
 * value makes Compose recompose whatever reads that state.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem

// Reads and writes of the series screen's state, as its loaders call them.

fun setItemDetails(state: MutableState<JellyfinItem?>, value: JellyfinItem?) { state.value = value }
fun setSeasons(state: MutableState<List<JellyfinItem>>, value: List<JellyfinItem>) { state.value = value }
fun getSeasons(state: MutableState<List<JellyfinItem>>): List<JellyfinItem> = state.value
fun setIsLoadingSeasons(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setEpisodes(state: MutableState<List<JellyfinItem>>, value: List<JellyfinItem>) { state.value = value }
fun setIsLoadingEpisodes(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun getSelectedSeasonIndex(state: MutableState<Int>): Int = state.value
fun setSelectedSeasonIndex(state: MutableState<Int>, value: Int) { state.value = value }
/**
 * The value parameter is non-null, so this setter and setEpisodeMetadataDetails can replace the
 * focused or metadata episode but never clear it; setItemDetails and setEpisodeSubtitleItemDetails
 * accept null.
 */
fun setFocusedEpisode(state: MutableState<JellyfinItem?>, value: JellyfinItem) { state.value = value }
fun setHasPerformedInitialFocus(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setEpisodeMetadataDetails(state: MutableState<JellyfinItem?>, value: JellyfinItem) { state.value = value }
fun setEpisodeSubtitleItemDetails(state: MutableState<JellyfinItem?>, value: JellyfinItem?) { state.value = value }
fun setEpisodeSubtitleLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/** When the OK key went down on an episode card; null once it is up again. */
fun episodeCardKeyDownTime(state: MutableState<Long?>): Long? = state.value
