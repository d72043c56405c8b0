/*
 * Runs the search screen. Typing or speech replaces the query, cancels any search still running
 * and starts a new one, whose hits land in shared state that the screen splits into rows of six
 * cards. A card whose id starts with jellyseerr_ is kept in state and replaces the whole screen
 * with its Jellyseerr page until back or close clears it. Other cards open their details.
 * performSearch runs both lookups as children of one coroutineScope and calls onResults once,
 * after both children have finished.
 */
package com.cyteria.elefin.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.speech.RecognizerIntent
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.IconButton
import androidx.tv.material3.Text
import com.cyteria.elefin.R
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyseerr.JellyseerrApiService
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Search: the words typed in the field, or spoken to the speech recogniser, are looked up in the library and, when
 * Jellyseerr is included in search, on Jellyseerr; the hits show as centred rows of cards. A library hit opens its
 * details; a Jellyseerr hit opens its Jellyseerr page.
 */
@Composable
fun SearchScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val apiService = remember { JellyfinApiService(context) }
    val jellyseerrApiService = remember { JellyseerrApiService(context) }
    // Remembered with no keys, so the setting is read once. A change made while the screen is
    // showing has no effect until the screen is composed again from scratch.
    val jellyseerrSearchEnabled = remember { AppSettings(context).run { jellyseerrUrl.isNotEmpty() && jellyseerrIncludeInSearch } }
    val searchQuery = remember { mutableStateOf("") }
    val searchResults = remember { mutableStateOf<List<JellyfinItem>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    // Holds the one search in flight, so that a new keystroke or spoken phrase can cancel it
    // before starting its own.
    val searchJob = remember { mutableStateOf<Job?>(null) }
    val jellyseerrItem = remember { mutableStateOf<JellyfinItem?>(null) }
    val fieldFocus = remember { FocusRequester() }
    // Keyed on the selected Jellyseerr hit, so focus goes to the field when the screen first
    // shows, and again each time the details page closes and the value returns to null.
    LaunchedEffect(jellyseerrItem.value) { if (jellyseerrItem.value == null) fieldFocus.requestFocus() }

    // The recogniser's best guess replaces the query and is searched at once.
    val speech = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val spoken = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        // When the recogniser is dismissed it returns no data, which makes spoken null. A null or
        // blank result leaves the query, the results and any running search as they were.
        if (!spoken.isNullOrBlank()) {
            searchJob.value?.cancel()
            searchQuery.value = spoken
            // Set before the coroutine starts, so the status line shows the searching text on the
            // next frame instead of an earlier message.
            isLoading.value = true
            searchJob.value = scope.launch {
                voiceSearch(spoken, apiService, jellyseerrApiService, jellyseerrSearchEnabled, searchResults, isLoading)
            }
        }
    }
    val hint = stringResource(if (jellyseerrSearchEnabled) R.string.search_hint_jellyfin_jellyseerr else R.string.search_hint_movies_tvshows)
    val voicePrompt = stringResource(R.string.search_voice_hint)
    val columns = 6
    // Splits the hits into rows of six: 14 hits give rows of 6, 6 and 2, and no hits give no rows.
    val rows = searchResults.value.chunked(columns)
    val content = SearchItemContent(rows, columns, apiService) { item ->
        if (item.id.startsWith("jellyseerr_")) jellyseerrItem.value = item else OpenDetailsAction(item, context)()
    }
    // The early return skips the search UI while a Jellyseerr hit is selected. BackHandler is
    // registered only in this branch, so back clears the selection instead of leaving search.
    jellyseerrItem.value?.let { item ->
        BackHandler { jellyseerrItem.value = null }
        // "Series" maps to "tv"; any other type maps to "movie".
        val mediaType = if (item.type == "Series") "tv" else "movie"
        // The prefix is removed before the number is parsed, so "jellyseerr_123" becomes 123.
        JellyseerrDetailsScreen(mediaType, item.id.removePrefix("jellyseerr_").toInt(), jellyseerrApiService) { jellyseerrItem.value = null }
        return
    }

    Column(Modifier.fillMaxSize().padding(24.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.search_back_content_desc))
            }
            // Each change searches at once; a search still running for the words before is dropped.
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = {
                    searchQuery.value = it
                    searchJob.value?.cancel()
                    searchJob.value = scope.launch {
                        runSearch(apiService, jellyseerrApiService, jellyseerrSearchEnabled, isLoading, searchQuery, searchResults)
                    }
                },
                label = { Text(hint) },
                singleLine = true,
                modifier = Modifier.weight(1f).padding(horizontal = 12.dp).focusRequester(fieldFocus),
            )
            IconButton(onClick = {
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    .putExtra(RecognizerIntent.EXTRA_PROMPT, voicePrompt)
                try {
                    // On a device with no speech recogniser, launch throws
                    // ActivityNotFoundException. The error is only logged, and the tap has no
                    // visible effect.
                    speech.launch(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.e("SearchScreen", "No speech recogniser", e)
                }
            }) {
                Icon(Icons.Default.Mic, stringResource(R.string.search_voice_content_desc))
            }
        }
        // The cases are checked in order. A running search shows the searching text even when hits
        // from an earlier query are on screen. A blank query shows the hint. Only a finished,
        // non-blank query with zero rows shows the no-results text. Otherwise there is no status
        // line.
        val status = when {
            isLoading.value -> R.string.searching_text
            searchQuery.value.isBlank() -> R.string.search_empty_hint
            rows.isEmpty() -> R.string.search_no_results
            else -> null
        }
        status?.let { Text(stringResource(it), Modifier.padding(16.dp)) }
        LazyColumn(Modifier.fillMaxSize()) {
            // Each row's key is its item ids joined with the default ", " separator, for example
            // "a, b, c", so a row gets a new key whenever its members change. The content type is
            // null for every row.
            items(rows.size, SearchItemKey({ row -> (row as List<*>).joinToString { (it as JellyfinItem).id } }, rows),
                SearchItemContentType(SearchItemNoContentType, rows)) { content(this, it) }
        }
    }
}

/**
 * Searches the library and, when [jellyseerrSearchEnabled], Jellyseerr at the same time, then hands every hit to
 * [onResults]; blank words search nothing and give no hits.
 */
internal suspend fun performSearch(
    query: String,
    apiService: JellyfinApiService?,
    jellyseerrApiService: JellyseerrApiService?,
    jellyseerrSearchEnabled: Boolean,
    onResults: (List<JellyfinItem>) -> Unit,
) {
    // For a blank query, coroutineScope never runs and onResults receives this empty list.
    val allResults = mutableListOf<JellyfinItem>()
    // coroutineScope returns only after both launched children finish. If either child throws, the
    // other is cancelled and the exception propagates, so onResults is not reached.
    if (query.isNotBlank()) coroutineScope {
        launch { searchJellyfin(apiService, query, allResults) }
        launch { searchJellyseerr(jellyseerrSearchEnabled, jellyseerrApiService, query, allResults) }
    }
    onResults(allResults)
}
