/*
 * Renders a Jellyseerr show's request page and its season cards. The passed show is drawn at once.
 * When a service is given, loadFullShowDetails fills fullShowDetails and the page switches to that
 * fuller show. Each season's status comes from the show's mediaInfo, matched by season number.
 * SeasonRequestItem turns that status and its own request states into a button label, and launches
 * requestSeason when the season can still be requested.
 */
package com.cyteria.elefin.screens

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.cyteria.elefin.R
import com.cyteria.elefin.jellyseerr.JellyseerrApiService
import com.cyteria.elefin.jellyseerr.JellyseerrImageUrl
import com.cyteria.elefin.jellyseerr.JellyseerrSeason
import com.cyteria.elefin.jellyseerr.JellyseerrTvShow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The request page of a show: backdrop, name, year and overview, one card per season to request it alone (each with
 * its status from the server's media info) and the cast. Back calls [onBackPressed].
 */
@Composable
fun TvShowRequestScreen(show: JellyseerrTvShow, service: JellyseerrApiService?, onBackPressed: () -> Unit = {}) {
    val context = LocalContext.current
    // Null until the full details arrive; until then the page draws the show it was given.
    val fullShowDetails = remember { mutableStateOf<JellyseerrTvShow?>(null) }
    val seasonsRow = remember { FocusRequester() }
    // Reruns when the show id changes; with no service the page stays on the passed show.
    LaunchedEffect(show.id) { if (service != null) loadFullShowDetails(service, show, fullShowDetails) }
    val displayShow = fullShowDetails.value ?: show
    // Every season's status is replaced from mediaInfo. For example, with seasons 1 and 2 and
    // mediaInfo holding only season 2 at status 5, season 1 gets null (Request) and season 2 gets
    // 5 (Available). Without mediaInfo every status is null.
    val seasons = displayShow.seasons.map { season ->
        season.copy(status = displayShow.mediaInfo?.seasons?.firstOrNull { it.seasonNumber == season.seasonNumber }?.status)
    }
    // Keyed on emptiness, so it fires once seasons appear, for example after the full details
    // load. The short delay gives the LazyRow time to attach seasonsRow, and a failed focus
    // request is dropped.
    LaunchedEffect(seasons.isNotEmpty()) { if (seasons.isNotEmpty()) { delay(100); runCatching { seasonsRow.requestFocus() } } }
    BackHandler(onBack = onBackPressed)
    Box(Modifier.fillMaxSize()) {
        JellyseerrImageUrl.backdrop(displayShow.backdropPath, size = "w1280")?.let {
            AsyncImage(it, displayShow.name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)))
        Column(Modifier.fillMaxSize().padding(33.6.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(displayShow.name ?: "Unknown Title", color = Color.White, style = MaterialTheme.typography.headlineMedium)
            // Keeps the year of a date such as 2019-03-01, giving 2019.
            displayShow.firstAirDate?.take(4)?.let { Text(it, color = Color.White.copy(alpha = 0.9f)) }
            displayShow.overview?.let { Text(it, color = Color.White.copy(alpha = 0.9f), maxLines = 4, overflow = TextOverflow.Ellipsis) }
            val seasonContent = SeasonItemContent(seasons, displayShow, service, context)
            LazyRow(Modifier.focusRequester(seasonsRow), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                items(seasons.size) { with(seasonContent) { invoke(it) } }
            }
            // Null credits or a null cast give an empty list, which hides both the heading and the
            // row.
            val cast = displayShow.credits?.cast.orEmpty()
            if (cast.isNotEmpty()) {
                Text(stringResource(R.string.cast), color = Color.White, style = MaterialTheme.typography.titleMedium)
                LazyRow(contentPadding = PaddingValues(bottom = 24.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    items(cast.size, itemContent = CastItemContent(cast))
                }
            }
        }
    }
}

/** One season's card: its name and episodes, and a button to request it, or its state (requested, pending, available). */
@Composable
fun SeasonRequestItem(season: JellyseerrSeason, showId: Int, jellyseerrApiService: JellyseerrApiService?, context: Context) {
    // These request states belong to this card alone and are handed to requestSeason.
    val isRequesting = remember { mutableStateOf(false) }
    val requestSuccess = remember { mutableStateOf(false) }
    val requestError = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // The order decides the label: an ongoing request wins, then server availability (4 or 5),
    // then a local success, then server pending (2 or 3). For example, status 3 with
    // requestSuccess true shows Requested, and status null shows Request.
    val state = when {
        isRequesting.value -> "Requesting..."
        season.status == 4 || season.status == 5 -> "Available"
        requestSuccess.value -> "Requested"
        season.status == 2 || season.status == 3 -> "Pending"
        else -> "Request"
    }
    Column(Modifier.width(180.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Button(onClick = {
            if (state == "Request") {
                // Set before launching so the label changes at once and any earlier error
                // disappears.
                isRequesting.value = true
                requestError.value = null
                // Runs in the card's remembered scope, which Compose cancels when the card leaves
                // the composition.
                scope.launch { requestSeason(jellyseerrApiService, showId, season, isRequesting, context, requestSuccess, requestError) }
            }
        }) {
            Column {
                Text(season.name ?: "Season ${season.seasonNumber}")
                season.episodeCount?.let { Text("$it episodes", style = MaterialTheme.typography.bodySmall) }
                Text(state, style = MaterialTheme.typography.labelLarge)
            }
        }
        requestError.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
    }
}
