/*
 * Shows one Jellyseerr title and lets the user request it. A keyed effect fetches either movie or
 * show details into its own state, clears isLoading, and then moves focus to the single action
 * button. The screen chooses between a spinner, an error with a back button, or the details with a
 * button whose label and behaviour depend on mediaInfo.status. The shared FocusRequester action is
 * attached to whichever button is showing. A request runs requestJellyseerrMedia in the screen's
 * coroutine scope and passes it both detail states and the isRequesting flag.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.IconButton
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.cyteria.elefin.jellyseerr.JellyseerrApiService
import com.cyteria.elefin.jellyseerr.JellyseerrImageUrl
import com.cyteria.elefin.jellyseerr.JellyseerrMovie
import com.cyteria.elefin.jellyseerr.JellyseerrTvShow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A Jellyseerr title ([mediaType] "movie", else a show) by its TMDB id: backdrop, name, year and overview, and its
 * state: available on Jellyfin, a pending request, or a button to request it (then the details load again).
 */
@Composable
fun JellyseerrDetailsScreen(mediaType: String, tmdbId: Int, apiService: JellyseerrApiService, onBack: () -> Unit) {
    val context = LocalContext.current
    val movieDetails = remember { mutableStateOf<JellyseerrMovie?>(null) }
    val tvDetails = remember { mutableStateOf<JellyseerrTvShow?>(null) }
    val isLoading = remember { mutableStateOf(true) }
    val isRequesting = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val action = remember { FocusRequester() }
    // The effect restarts, cancelling the earlier fetch, whenever mediaType or tmdbId changes. It
    // fills only one of the two detail states and leaves the other as it was.
    LaunchedEffect(mediaType, tmdbId) {
        // Any mediaType other than exactly "movie" takes the TV call.
        if (mediaType == "movie") movieDetails.value = apiService.getMovieDetails(tmdbId) else tvDetails.value = apiService.getTvShowDetails(tmdbId)
        isLoading.value = false
        // The short delay lets the recomposition caused by isLoading = false attach action to a
        // button. requestFocus throws if the requester is not attached to anything, and
        // runCatching absorbs that case.
        delay(100)
        runCatching { action.requestFocus() }
    }
    val movie = movieDetails.value
    val show = tvDetails.value
    // The movie's title wins over the show's name. If both are null after loading, the error
    // branch shows.
    val title = movie?.title ?: show?.name
    // A missing mediaInfo or status gives null, which falls to the Request button below.
    val status = (movie?.mediaInfo ?: show?.mediaInfo)?.status
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The backdrop and its 60% black veil appear only when a backdrop URL can be built. The
        // veil keeps the white text readable over bright images.
        JellyseerrImageUrl.backdrop(movie?.backdropPath ?: show?.backdropPath, size = "w1280")?.let {
            AsyncImage(it, title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)))
        }
        // The back button is drawn in every state, including while loading.
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.TopStart).padding(16.dp), content = backIconContent)
        Column(Modifier.padding(start = 48.dp, top = 72.dp, end = 48.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            when {
                // Loading is checked before title, so a null title during the fetch is not
                // reported as a failure.
                isLoading.value -> CircularProgressIndicator()
                title == null -> {
                    Text("Could not load the details", color = Color.White)
                    Button(onClick = onBack, modifier = Modifier.focusRequester(action), content = goBackContent)
                }
                else -> {
                    // Below the title, the first four characters of the date give the year, so
                    // "2019-10-04" shows "2019". The overview is cut at five lines.
                    Text(title, color = Color.White, style = MaterialTheme.typography.headlineMedium)
                    (movie?.releaseDate ?: show?.firstAirDate)?.take(4)?.let { Text(it, color = Color.White.copy(alpha = 0.9f)) }
                    (movie?.overview ?: show?.overview)?.let { Text(it, color = Color.White.copy(alpha = 0.9f), maxLines = 5, overflow = TextOverflow.Ellipsis) }
                    // Exactly one button is composed in each branch, so action always points at
                    // the visible one.
                    val button = Modifier.focusRequester(action)
                    when (status) {
                        // Status 4 or 5 shows the available label and status 2 or 3 the pending
                        // label; neither button does anything when clicked. Any other status, or
                        // none, shows Request.
                        4, 5 -> Button(onClick = {}, modifier = button, content = availableOnJellyfinContent)
                        2, 3 -> Button(onClick = {}, modifier = button, content = requestPendingContent)
                        else -> Button(onClick = {
                            if (!isRequesting.value) {
                                // The flag goes up before the launch, so pressing again while the
                                // request runs does nothing. Nothing in this screen sets it back
                                // to false; it is handed to requestJellyseerrMedia.
                                isRequesting.value = true
                                // The scope from rememberCoroutineScope is cancelled when the
                                // screen leaves composition, and that cancels a request still in
                                // flight.
                                scope.launch { requestJellyseerrMedia(mediaType, apiService, tmdbId, context, movieDetails, tvDetails, isRequesting) }
                            }
                        }, modifier = button) { Text(if (isRequesting.value) "Requesting..." else "Request") }
                    }
                }
            }
        }
    }
}
