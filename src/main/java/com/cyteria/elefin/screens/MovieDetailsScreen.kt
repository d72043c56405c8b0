/*
 * Builds the details screen from remembered states: the passed item is drawn at once, and a fetch
 * keyed on the item and a refresh counter replaces it with full details. A lifecycle observer
 * bumps that counter on each resume after the first load, which re-runs the fetch. Values read
 * from the shown item (first actor, first genre, TMDB id) key further effects that fill the cast,
 * similar-movie and trailer states, and each row or button appears only once its state has
 * content. Playback, the resume choice and the audio and subtitle pickers are driven by nullable
 * state that is cleared to close them.
 */
package com.cyteria.elefin.screens

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.cyteria.elefin.JellyfinVideoPlayerActivity
import com.cyteria.elefin.R
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * A movie's page: backdrop, title or logo, year, run time, genres, rating badges, overview and directors; play (or
 * resume, after asking), mark watched, the trailer from TMDB, audio and subtitle choice; then the chapters, the cast,
 * more movies with the first actor and similar movies of the first genre. The details are fetched again whenever the
 * screen comes back (from the player), so the position and played state stay current. A movie the server no longer
 * has shows what [item] holds.
 */
@Composable
fun MovieDetailsScreen(item: JellyfinItem) {
    val context = LocalContext.current
    val apiService = remember { JellyfinApiService(context) }
    val settings = remember { AppSettings(context) }
    val coroutineScope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Only its changes matter: each increment is a new key for the details fetch below.
    val refreshTrigger = remember { mutableStateOf(0) }
    val itemDetails = remember { mutableStateOf<JellyfinItem?>(null) }
    val isLoading = remember { mutableStateOf(true) }
    val trailerKey = remember { mutableStateOf<String?>(null) }
    val moviesWithCast = remember { mutableStateOf<List<JellyfinItem>>(emptyList()) }
    val isLoadingCastMovies = remember { mutableStateOf(true) }
    val similarMovies = remember { mutableStateOf<List<JellyfinItem>>(emptyList()) }
    val isLoadingSimilar = remember { mutableStateOf(true) }
    // Holds the movie the resume dialog is for; null keeps the dialog closed.
    val showResumeDialog = remember { mutableStateOf<JellyfinItem?>(null) }
    // Names the open picker, "audio" or "subtitles"; any other value, including null, shows none.
    var dialog by remember { mutableStateOf<String?>(null) }
    val playFocus = remember { FocusRequester() }

    // Back from the player (the first resume comes before the first details): fetch again.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && itemDetails.value != null) refreshTrigger.value++
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The block must end with a DisposableEffectResult; Compose runs its dispose when
        // lifecycleOwner changes or the screen leaves composition, so this object receives both
        // the owner and the observer added above.
        DetailsLifecycleDisposable(lifecycleOwner, observer)
    }
    // Keyed on the item and the counter, so a new item or each counted resume restarts the fetch
    // and cancels one still running.
    LaunchedEffect(item, refreshTrigger.value) { fetchItemDetails(item, apiService, refreshTrigger, itemDetails, isLoading) }

    // Until details arrive, or if they never do, the screen renders the passed item, so every read
    // below must tolerate its missing fields.
    val displayItem = itemDetails.value ?: item
    // Only people whose type is exactly "Actor" count; the effect below is keyed on the id, so a
    // refetch with the same first actor does not reload the row.
    val firstCastMember = displayItem.people?.firstOrNull { it.type == "Actor" }
    val firstGenre = displayItem.genres?.firstOrNull()
    val tmdbId = displayItem.providerIds?.get("Tmdb")
    LaunchedEffect(firstCastMember?.id) {
        // With no actor nothing is loaded, isLoadingCastMovies stays true and the row stays
        // hidden.
        firstCastMember?.let { loadMoviesWithCast(apiService, it, item, moviesWithCast, isLoadingCastMovies) }
    }
    // With no genre nothing is loaded, isLoadingSimilar stays true and the similar row stays
    // hidden.
    LaunchedEffect(firstGenre) { firstGenre?.let { loadSimilarMovies(apiService, it, item, similarMovies, isLoadingSimilar) } }
    // The trailer's language follows the audio, which only the fetched details list.
    LaunchedEffect(tmdbId, itemDetails.value != null) {
        // Once itemDetails is non-null, displayItem here is the fetched details.
        if (tmdbId != null && itemDetails.value != null) fetchTrailerKey(displayItem, tmdbId, settings, trailerKey)
    }
    // Focus starts on Play once, on first composition.
    LaunchedEffect(Unit) { playFocus.requestFocus() }

    // Remembered on context and settings, so the same lambda reaches the buttons and the resume
    // actions across recompositions.
    val playItem: (JellyfinItem, Long) -> Unit = remember(context, settings) { { movie, positionMs -> startPlayer(context, settings, movie, positionMs) } }
    // Missing user data counts as unwatched.
    val played = displayItem.userData?.played == true
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The backdrop is dimmed to 35 % opacity and cropped into a 320 dp band behind the text;
        // the server is asked for an image at most 1280 px wide.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(apiService.getImageUrl(displayItem.id, "Backdrop", null, maxWidth = 1280))
                .headers(apiService.getImageRequestHeaders())
                .build(),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            alpha = 0.35f,
            modifier = Modifier.fillMaxWidth().height(320.dp),
        )
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(vertical = 32.dp)) {
            // The text block takes 60 % of the width; the trailing slot adds the badges and the
            // watched note.
            ItemDetailsSection(displayItem, apiService, Modifier.padding(horizontal = 48.dp).fillMaxWidth(0.6f), maxLines = 4) {
                RatingBadges(displayItem)
                if (played) Text(stringResource(R.string.watched), color = Color(0xFF00A4DC), fontSize = 12.sp)
            }
            Row(Modifier.padding(start = 48.dp, top = 8.dp, bottom = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Any saved position above zero opens the resume dialog instead of playing; zero
                // or missing plays from the start through an action built and called at once.
                AnimatedPlayButton(
                    onClick = {
                        if ((displayItem.userData?.positionTicks ?: 0L) > 0) showResumeDialog.value = displayItem
                        else PlayFromStartAction(playItem, displayItem)()
                    },
                    modifier = Modifier.focusRequester(playFocus),
                    text = stringResource(R.string.play),
                )
                AnimatedPlayButton(
                    onClick = { coroutineScope.launch { markWatchedState(played, apiService, displayItem, itemDetails) } },
                    text = stringResource(if (played) R.string.mark_as_unwatched else R.string.mark_as_watched),
                    icon = if (played) Icons.Filled.CheckCircle else Icons.Outlined.CheckCircle,
                )
                // The trailer button exists only after a key was found.
                trailerKey.value?.let { key ->
                    AnimatedPlayButton(onClick = { openTrailer(context, key) }, text = stringResource(R.string.watch_trailer), icon = Icons.Filled.Movie)
                }
                AnimatedPlayButton(onClick = { dialog = "audio" }, text = stringResource(R.string.audio), icon = Icons.Filled.Audiotrack)
                AnimatedPlayButton(onClick = { dialog = "subtitles" }, text = stringResource(R.string.subtitles), icon = Icons.Filled.Subtitles)
            }
            // An empty or missing chapter list hides the row.
            val chapters = displayItem.chapters.orEmpty()
            DetailsRow(stringResource(R.string.chapters), chapters.isNotEmpty()) {
                // The item-content object is cast to the composable lambda type items() expects;
                // the suppression covers that unchecked cast.
                @Suppress("UNCHECKED_CAST")
                items(
                    chapters.size,
                    contentType = ChapterListContentType(chapters),
                    itemContent = ChapterListItemContent(chapters, displayItem, apiService, context)
                        as @Composable LazyItemScope.(Int) -> Unit,
                )
            }
            val people = displayItem.people.orEmpty()
            // Remembered per people list, so a new builder is made only when the list changes.
            val castItem = remember(people) { CastMemberItem(people, apiService) }
            DetailsRow(stringResource(R.string.cast), people.isNotEmpty()) { items(people.size) { index -> castItem(this, index) } }
            val withCast = moviesWithCast.value
            // Hidden while loading and when nothing was found; the title uses an empty name when
            // no actor exists.
            DetailsRow(stringResource(R.string.more_movies_with, firstCastMember?.name.orEmpty()), !isLoadingCastMovies.value && withCast.isNotEmpty()) {
                // Keys are item ids, which must be unique within the row, since a lazy row rejects
                // repeated keys.
                @Suppress("UNCHECKED_CAST")
                items(
                    withCast.size,
                    key = CastMoviesKey({ (it as JellyfinItem).id }, withCast),
                    contentType = CastMoviesContentType(NullCastMoviesContentType, withCast),
                    itemContent = CastMoviesItemContent(withCast, apiService, context) as @Composable LazyItemScope.(Int) -> Unit,
                )
            }
            val similar = similarMovies.value
            // Same gating as the cast row: hidden while loading or when the list is empty.
            DetailsRow(stringResource(R.string.similar_movies), !isLoadingSimilar.value && similar.isNotEmpty()) {
                @Suppress("UNCHECKED_CAST")
                items(
                    similar.size,
                    key = SimilarMovieKeyAt({ (it as JellyfinItem).id }, similar),
                    contentType = SimilarMovieContentTypeAt(SimilarMovieNoContentType, similar),
                    itemContent = SimilarMovieItemContent(similar, apiService, context) as @Composable LazyItemScope.(Int) -> Unit,
                )
            }
        }
    }

    showResumeDialog.value?.let { movie ->
        val close = { showResumeDialog.value = null }
        // Remembered per movie, so recompositions reuse the same actions while the dialog is open.
        val resume = remember(movie) { PlayAtResumeAction(movie, playItem) }
        val start = remember(movie) { PlayAtStartAction(playItem, movie) }
        Dialog(onDismissRequest = close) {
            Column(
                Modifier.background(Color(0xFF1C1B1F), RoundedCornerShape(12.dp)).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(movie.name, style = MaterialTheme.typography.titleMedium, color = Color.White)
                // The dialog is closed first, then playback starts from the saved position.
                Button(onClick = { close(); resume() }) {
                    // Position ticks are 100 ns units, so dividing by 10_000 gives milliseconds:
                    // 36_000_000_000 ticks become 3_600_000 ms, one hour.
                    Text("${stringResource(R.string.resume)} (${formatPosition((movie.userData?.positionTicks ?: 0L) / 10_000)})")
                }
                Button(onClick = { close(); start() }) { Text(stringResource(R.string.play_from_start)) }
            }
        }
    }
    when (dialog) {
        "audio" -> AudioSelectionDialog(
            displayItem, settings.getAudioPreference(displayItem.id),
            onAudioSelected = { stream -> stream.index?.let { settings.setAudioPreference(displayItem.id, it) } },
            onDismiss = { dialog = null },
        )
        "subtitles" -> SubtitleDialog(
            displayItem, apiService,
            onSubtitleSelected = { stream -> settings.setSubtitlePreference(displayItem.id, stream?.index) },
            onDismiss = { dialog = null },
        )
    }
}

/** A titled row of cards, shown only when [visible]. */
@Composable
private fun DetailsRow(title: String, visible: Boolean, content: LazyListScope.() -> Unit) {
    // Returns before emitting anything, so a hidden row leaves no title or spacing.
    if (!visible) return
    Text(title, style = MaterialTheme.typography.titleMedium, color = Color.White, modifier = Modifier.padding(start = 48.dp, top = 16.dp, bottom = 8.dp))
    LazyRow(contentPadding = PaddingValues(horizontal = 48.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), content = content)
}

/** The critics' score (fresh from 60 %), the community rating and the age rating. */
@Composable
private fun RatingBadges(item: JellyfinItem) {
    // Scores of 60 or more get the fresh icon; for example 72.4 shows fresh with "72%" and 41.0
    // shows rotten with "41%".
    item.criticRating?.let { RatingBadge(if (it >= 60) RatingType.RottenTomatoesFresh else RatingType.RottenTomatoesRotten, "${it.roundToInt()}%") }
    // One decimal place in the device's default locale, so 7.4 may appear as "7,4".
    item.communityRating?.let { RatingBadge(RatingType.IMDb, "%.1f".format(it)) }
    // The age rating text is shown as is, without an icon.
    item.officialRating?.let { RatingBadge(RatingType.Generic, it) }
}

@Composable
private fun RatingBadge(type: RatingType, text: String) {
    // Generic has no icon; its text gets a thin rounded border instead.
    val icon = when (type) {
        RatingType.RottenTomatoesFresh -> R.drawable.ic_rt_fresh
        RatingType.RottenTomatoesRotten -> R.drawable.ic_rt_rotten
        RatingType.RottenTomatoesAudience -> R.drawable.ic_rt_popcorn
        RatingType.IMDb -> R.drawable.ic_imdb
        RatingType.Generic -> null
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        if (icon != null) Image(painterResource(icon), contentDescription = type.name, modifier = Modifier.height(14.dp).width(28.dp))
        Text(
            text, color = Color.White.copy(alpha = 0.9f), fontSize = 12.sp,
            modifier = if (icon != null) Modifier else Modifier.border(1.dp, Color.White.copy(alpha = 0.6f), RoundedCornerShape(3.dp)).padding(horizontal = 4.dp),
        )
    }
}

/** Starts the player on [movie] at [positionMs] with the stored subtitle and audio choice, else the default audio. */
private fun startPlayer(context: Context, settings: AppSettings, movie: JellyfinItem, positionMs: Long) {
    // Fallback audio is the first audio stream flagged default in the first media source; it is
    // null when none is flagged.
    val defaultAudioIndex = movie.mediaSources?.firstOrNull()?.mediaStreams?.firstOrNull { it.type == "Audio" && it.isDefault == true }?.index
    // A stored audio choice wins over that default; the subtitle choice is passed exactly as
    // stored.
    context.startActivity(
        JellyfinVideoPlayerActivity.createIntent(
            context, movie.id, positionMs, settings.getSubtitlePreference(movie.id),
            audioStreamIndex = settings.getAudioPreference(movie.id) ?: defaultAudioIndex, title = movie.name,
        )
    )
}

/** Hands the YouTube trailer to the app that plays it. */
private fun openTrailer(context: Context, key: String) {
    try {
        // The vnd.youtube URI passes the video key to any app registered for that scheme.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$key")))
    } catch (e: ActivityNotFoundException) {
        // Without such an app the start throws ActivityNotFoundException, and a long toast naming
        // the key is shown instead.
        Toast.makeText(context, "No app can play the trailer (YouTube $key)", Toast.LENGTH_LONG).show()
    }
}
