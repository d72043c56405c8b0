/*
 * Shows a full-screen TV detail page for one Jellyseerr movie and lets the user request it. The
 * passed-in movie renders at once. When a service is given, an effect loads fuller details into
 * fullMovieDetails; those then replace the displayed movie and overwrite requestStatus. A single
 * request button keeps focus and launches submitRequest in a coroutine, passing it the state
 * holders that drive the button's color, icon and label. The lower half of the screen lists the
 * cast through JellyseerrCastCard, one card per cast entry.
 */
package com.cyteria.elefin.screens

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.cyteria.elefin.R
import com.cyteria.elefin.jellyseerr.JellyseerrApiService
import com.cyteria.elefin.jellyseerr.JellyseerrCast
import com.cyteria.elefin.jellyseerr.JellyseerrGenres
import com.cyteria.elefin.jellyseerr.JellyseerrImageUrl
import com.cyteria.elefin.jellyseerr.JellyseerrMovie
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Upper and lower halves each get weight 0.5f, so details and cast split the height evenly. The
 * Back key is handled on the outermost Box, not by the button, because the button's focus
 * properties cancel every focus move.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@Composable
fun MovieRequestScreen(
    movie: JellyseerrMovie,
    service: JellyseerrApiService?,
    onBackPressed: () -> Unit = {}
) {
    // Attached only to the request button, and asked for focus once by the delayed effect below.
    val requestButtonFocusRequester = remember { FocusRequester() }
    // isRequesting is set true in the click handler before the coroutine starts. isRequested and
    // requestError are handed to submitRequest as holders, so whatever it writes redraws the
    // button and the error text.
    val isRequesting = remember { mutableStateOf(false) }
    val isRequested = remember { mutableStateOf(false) }
    val requestError = remember { mutableStateOf<String?>(null) }
    // Read from the movie passed in, before any fuller details load. It is null when mediaInfo is
    // absent, and then the button starts in its plain "Request" state.
    val originalMovieStatus = movie.mediaInfo?.status
    // remember has no key here, so the value survives recompositions even if a different movie is
    // passed. After that it changes only through the status effect below or through submitRequest,
    // which receives this holder.
    val requestStatus = remember { mutableStateOf(originalMovieStatus) }
    // Drives the button's width and whether its text label appears. An unfocused button shows only
    // its icon.
    val isFocused = remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Scope tied to this composition, so a request launched from the button is cancelled if the
    // screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    
    // State for full movie details
    val fullMovieDetails = remember { mutableStateOf<JellyseerrMovie?>(null) }

    // Fetch full movie details when a service is available
    LaunchedEffect(movie.id) {
        // With no service nothing is fetched, and displayMovie stays the movie passed in for the
        // whole lifetime of the screen.
        if (service != null) {
            // Keyed on movie.id, so the fetch restarts if the id changes. loadFullMovieDetails
            // runs on the IO dispatcher and receives the holder it may fill.
            withContext(Dispatchers.IO) {
                loadFullMovieDetails(service, movie, fullMovieDetails)
            }
        }
    }

    // Use full details if available, otherwise fall back to initial movie object
    val displayMovie = fullMovieDetails.value ?: movie
    
    // Check if movie is already pending (2, 3) or available (4, 5)
    val isPending = requestStatus.value == 2 || 
                   requestStatus.value == 3
    // Worked example: status 4 makes isAvailable true, which disables the button and shows the
    // check icon. Status 2 makes isPending true, which keeps the button enabled but blocks clicks.
    // Status 1 or null leaves both false, so the button shows "Request".
    val isAvailable = requestStatus.value == 4 || 
                     requestStatus.value == 5
    
    // Update status if full details arrive
    LaunchedEffect(fullMovieDetails.value) {
        // Runs each time fullMovieDetails.value changes. Only a non-null status replaces
        // requestStatus, so details without mediaInfo keep whatever status is already set. Details
        // arriving after submitRequest has written a status replace that status.
        fullMovieDetails.value?.mediaInfo?.status?.let {
            requestStatus.value = it
        }
    }

    // Request focus on the button after a short delay
    LaunchedEffect(Unit) {
        // The 100 ms wait gives the button time to be composed and attached before requestFocus.
        // Any exception from the call is swallowed, so the screen simply opens without focus on
        // the button.
        delay(100)
        try {
            requestButtonFocusRequester.requestFocus()
        } catch (_: Exception) {
            // Ignore if focus request fails
        }
    }

    // Preview handlers on this Box see key events before its children do. Back is acted on only at
    // KeyUp and consumed by returning true. All other keys, including the Back KeyDown, return
    // false and pass on.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.key == Key.Back && keyEvent.type == KeyEventType.KeyUp) {
                    onBackPressed()
                    true
                } else {
                    false
                }
            },
    ) {
        // background backdrop image centered and filling screen
        Box(
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.Center)
        ) {
            // The backdrop URL may be null, for example when backdropPath is missing. Then no
            // image is drawn, and only the dark overlay covers the area.
            val backdropImageUrl = JellyseerrImageUrl.backdrop(displayMovie.backdropPath, size = "w1280")
            if (backdropImageUrl != null) {
                // FillBounds stretches the image to the screen without keeping its aspect ratio.
                // Memory and disk caching are set explicitly.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(backdropImageUrl)
                        .crossfade(true)
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .build(),
                    contentDescription = displayMovie.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
            }

            // dark overlay over the backdrop
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f))
            )
        }

        // content column split between details and cast
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // details section - fixed weight
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(0.5f)
            ) {
                // SpaceBetween together with the weighted scroll column below pins the button row
                // to the bottom of the upper half. Long text scrolls inside the column instead of
                // pushing the button down.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(33.6.dp),
                    verticalArrangement = Arrangement.SpaceBetween
                ) {
                    // scrollable text content area
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f, fill = true)
                            .verticalScroll(rememberScrollState())
                            .focusable(),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // title with reduced size
                        Text(
                            text = displayMovie.title ?: "Unknown Title",
                            modifier = Modifier.padding(bottom = 8.dp),
                            color = Color.White,
                            style = MaterialTheme.typography.headlineMedium.copy(fontSize = MaterialTheme.typography.headlineMedium.fontSize * 0.64f)
                        )

                        // metadata row: year | genres | rating
                        Row(
                            modifier = Modifier.padding(bottom = 12.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // release year with reduced size
                            displayMovie.releaseDate?.take(4)?.let { year ->
                                Text(
                                    text = year,
                                    color = Color.White.copy(alpha = 0.9f),
                                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = MaterialTheme.typography.bodyMedium.fontSize * 0.8f)
                                )
                            }

                            // genres with reduced size
                            val genres = displayMovie.genreIds.take(3).mapNotNull { genreId ->
                                JellyseerrGenres.MOVIE_GENRES[genreId]
                            }
                            // Only the first three ids are taken before lookup, and ids missing
                            // from MOVIE_GENRES are dropped afterwards. For example, ids [28,
                            // 9999, 12, 35] become [28, 9999, 12]. If 9999 has no entry, at most
                            // two names remain. If none match, the Text is skipped.
                            if (genres.isNotEmpty()) {
                                Text(
                                    text = genres.joinToString(", "),
                                    color = Color.White.copy(alpha = 0.9f),
                                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = MaterialTheme.typography.bodyMedium.fontSize * 0.8f)
                                )
                            }

                            // rating
                            Spacer(modifier = Modifier.width(8.dp))
                            // The rating chip appears only for a voteAverage above zero; null or 0
                            // hides it. The fixed 8 dp Spacer before it is still drawn either way.
                            displayMovie.voteAverage?.let { rating ->
                                if (rating > 0) {
                                    Row(
                                        modifier = Modifier
                                            .background(
                                                Color.White.copy(alpha = 0.2f),
                                                shape = RoundedCornerShape(4.dp)
                                            )
                                            .padding(horizontal = 6.dp, vertical = 2.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Star glyph in a fixed color, followed by a 4 dp gap
                                        // before the number.
                                        Text(
                                            text = "★",
                                            color = Color(0xFFFFD700),
                                            style = MaterialTheme.typography.labelSmall
                                        )
                                        Spacer(modifier = Modifier.width(4.dp))
                                        // "%.1f" rounds to one decimal in the device's default
                                        // locale: 7.46 shows as "7.5", and some locales print a
                                        // comma instead of a point.
                                        Text(
                                            text = String.format("%.1f", rating),
                                            color = Color.White,
                                            fontWeight = FontWeight.Bold,
                                            style = MaterialTheme.typography.labelSmall
                                        )
                                    }
                                }
                            }
                        }

                        // overview with reduced size
                        displayMovie.overview?.let { overview ->
                            if (overview.isNotEmpty()) {
                                // Font and line height are both scaled from bodyLarge. If
                                // bodyLarge were 16 sp, the text would be 12.8 sp with a line
                                // height of about 14.08 sp.
                                Text(
                                    text = overview,
                                    color = Color.White.copy(alpha = 0.9f),
                                    overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.bodyLarge.copy(
                                        fontSize = MaterialTheme.typography.bodyLarge.fontSize * 0.8f,
                                        lineHeight = (MaterialTheme.typography.bodyLarge.fontSize * 0.8f) * 1.1f
                                    )
                                )
                            }
                        }
                    }

                    // request button fixed at bottom with reduced sizes
                    Row(
                        modifier = Modifier.padding(top = 5.6.dp, bottom = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(11.2.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // `enabled` blocks only the requesting and available states. A pending or
                        // already requested button stays enabled, so the onClick guard is what
                        // turns clicks in those states into no-ops.
                        Button(
                            onClick = {
                                if (!isRequesting.value && !isRequested.value && !isPending && !isAvailable) {
                                    // Setting isRequesting first makes a second press during the
                                    // request fail the guard. It also swaps the icon for the
                                    // spinner at once. Any earlier error text is cleared.
                                    isRequesting.value = true
                                    requestError.value = null

                                    // displayMovie is captured at click time, so the full details
                                    // are sent if they have already loaded, otherwise the initial
                                    // movie. submitRequest receives the holders so it can update
                                    // them from the coroutine.
                                    coroutineScope.launch {
                                        submitRequest(
                                            service,
                                            displayMovie,
                                            isRequesting,
                                            context,
                                            isRequested,
                                            requestStatus,
                                            requestError
                                        )
                                    }
                                }
                            },
                            modifier = Modifier
                                .focusRequester(requestButtonFocusRequester)
                                .then(if (isFocused.value) Modifier.wrapContentWidth().height(28.dp) else Modifier.size(28.dp))
                                .animateContentSize(animationSpec = tween(300, easing = FastOutSlowInEasing))
                                .onFocusChanged { focusState ->
                                    isFocused.value = focusState.isFocused
                                }
                                .clip(CircleShape)
                                .focusProperties {
                                    // Cancelling all four directions and exit traps focus on the
                                    // button, so the D-pad cannot reach the scroll column or the
                                    // cast row. Leaving the screen depends on the outer Back
                                    // handler. The modifier chain before this widens the button to
                                    // its content at a fixed 28 dp height while focused, shrinks
                                    // it to a 28 dp circle otherwise, and animates the change over
                                    // 300 ms.
                                    up = FocusRequester.Cancel
                                    down = FocusRequester.Cancel
                                    left = FocusRequester.Cancel
                                    right = FocusRequester.Cancel
                                    exit = { FocusRequester.Cancel }
                                },
                            enabled = !isRequesting.value && !isAvailable,
                            colors = ButtonDefaults.colors(
                                containerColor = when {
                                    // Precedence is available, then requested or pending, then
                                    // default. The same order picks the content color, the icon
                                    // and the label, so all four always agree.
                                    isAvailable -> Color(0xFF4CAF50)
                                    isRequested.value || isPending -> Color(0xFF2196F3)
                                    else -> MaterialTheme.colorScheme.surface
                                },
                                contentColor = when {
                                    isAvailable || isRequested.value || isPending -> Color.White
                                    else -> MaterialTheme.colorScheme.onSurface
                                }
                            ),
                            contentPadding = PaddingValues(8.dp)
                        ) {
                            // While a request runs, the spinner replaces the icon and takes the
                            // surface's onSurface color, whatever the container color is.
                            if (isRequesting.value) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(14.3.dp),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    strokeWidth = 2.dp
                                )
                                // The label is shown only while focused, matching the wrap-content
                                // width. An unfocused circle has room for the spinner alone.
                                if (isFocused.value) {
                                    Spacer(modifier = Modifier.width(6.dp))
                                    Text(
                                        text = "Requesting...",
                                        modifier = Modifier.padding(horizontal = 12.dp),
                                        style = MaterialTheme.typography.labelLarge.copy(
                                            fontSize = MaterialTheme.typography.labelLarge.fontSize * 0.7f
                                        )
                                    )
                                }
                            } else {
                                // Check means available, hourglass means requested or pending,
                                // plus means requestable. It follows the same precedence as the
                                // container color.
                                Icon(
                                    imageVector = when {
                                        isAvailable -> Icons.Filled.Check
                                        isRequested.value || isPending -> Icons.Filled.HourglassEmpty
                                        else -> Icons.Filled.Add
                                    },
                                    contentDescription = null,
                                    modifier = Modifier.size(14.3.dp)
                                )
                                if (isFocused.value) {
                                    Spacer(modifier = Modifier.width(6.dp))
                                    // "Requested" comes before "Pending". After a local request
                                    // the label reads "Requested" even when requestStatus is also
                                    // a pending value.
                                    val buttonText = when {
                                        isAvailable -> "Available"
                                        isRequested.value -> "Requested"
                                        isPending -> "Pending"
                                        else -> "Request"
                                    }
                                    Text(
                                        text = buttonText,
                                        modifier = Modifier.padding(horizontal = 12.dp),
                                        style = MaterialTheme.typography.labelLarge.copy(
                                            fontSize = MaterialTheme.typography.labelLarge.fontSize * 0.7f
                                        )
                                    )
                                }
                            }
                        }

                        // Show error message if any
                        requestError.value?.let { error ->
                            Text(
                                text = error,
                                modifier = Modifier.padding(start = 8.dp),
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }

            // cast section - same weight as the details section
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(0.5f)
            ) {
                // When credits are missing or the cast is empty, the whole section is skipped,
                // leaving the lower half showing only the backdrop.
                val cast = displayMovie.credits?.cast ?: emptyList()
                if (cast.isNotEmpty()) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 48.dp)
                            .padding(top = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The heading comes from a string resource, while the button labels above
                        // are fixed English text.
                        Text(
                            text = stringResource(R.string.cast),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.titleMedium
                        )
                        // The bottom content padding keeps cards clear of the screen edge. These
                        // cards are not focus targets, and focus cannot leave the button, so the
                        // row shows whatever fits without D-pad scrolling.
                        LazyRow(
                            contentPadding = PaddingValues(bottom = 48.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            // items is given no key, so each card is identified by its position in
                            // the cast list.
                            items(cast) { member ->
                                JellyseerrCastCard(member)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one cast member: a 67 dp circular photo or placeholder, then the name and, if present, the
 * character. The fixed column width makes every card in the cast row equally wide and wraps longer
 * names.
 */
@Composable
fun JellyseerrCastCard(person: JellyseerrCast) {
    val context = LocalContext.current
    // The profile URL is built with the poster helper at size "w185". A null result selects the
    // placeholder branch below.
    val profileUrl = JellyseerrImageUrl.poster(person.profilePath, size = "w185")
    Column(
        modifier = Modifier.width(67.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The circle is clipped and filled with surfaceVariant, so that color shows behind a
        // loading photo and behind the placeholder icon.
        Box(
            modifier = Modifier
                .size(67.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.surfaceVariant)
        ) {
            if (profileUrl != null) {
                // Crop fills the circle while keeping the photo's aspect ratio, trimming the
                // overflow. Only the disk cache policy is set explicitly here.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(profileUrl)
                        .crossfade(true)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .build(),
                    contentDescription = person.name,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            } else {
                // Used when no profile URL exists: a centered, half-transparent person icon.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Filled.Person,
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                    )
                }
            }
        }
        // Names may take two lines. With no overflow given, the default clipping cuts any text
        // past the second line.
        Text(
            text = person.name,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.9f),
            style = MaterialTheme.typography.bodyMedium.copy(fontSize = MaterialTheme.typography.bodyMedium.fontSize * 0.7f),
            textAlign = TextAlign.Center,
            maxLines = 2
        )
        // Nothing is drawn when character is null. An empty string still produces a Text. A long
        // role is cut to one line with an ellipsis.
        person.character?.let { character ->
            Text(
                text = character,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodySmall.copy(fontSize = MaterialTheme.typography.bodySmall.fontSize * 0.6f),
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
