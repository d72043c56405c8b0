/*
 * Builds the series page from remembered states that effects fill in and read. loadSeriesDetails
 * is given the series, season and episode states to fill. After that, either the requested episode
 * is looked up, or the first card is focused once, with hasPerformedInitialFocus recording that
 * this step is done. The episode shown below the row is the last focused one, or else the first,
 * and its details, metadata and trailer key are fetched whenever it changes. Each resume from the
 * player reloads the current season. Each dialog shows while its state holds an episode and closes
 * when that state is set back to null.
 */
package com.cyteria.elefin.screens

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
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
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A series: its blurb over the backdrop, then the bottom container with the season tabs, the season's
 * episodes and, for the episode last focused (else the first), its metadata and actions: play or resume,
 * mark watched, the audio and subtitle dialogs and the trailer. Opens on [initialEpisodeId] when given,
 * else on the first episode. Holding OK on an episode opens its menu.
 */
@Composable
fun SeriesDetailsScreen(item: JellyfinItem, initialEpisodeId: String? = null) {
    val context = LocalContext.current
    val apiService = remember { JellyfinApiService(context) }
    val settings = remember { AppSettings(context) }
    val scope = rememberCoroutineScope()
    val itemDetails = remember { mutableStateOf<JellyfinItem?>(null) }
    val seasons = remember { mutableStateOf(emptyList<JellyfinItem>()) }
    val isLoadingSeasons = remember { mutableStateOf(true) }
    val episodes = remember { mutableStateOf(emptyList<JellyfinItem>()) }
    val isLoadingEpisodes = remember { mutableStateOf(true) }
    val selectedSeasonIndex = remember { mutableStateOf(0) }
    val focusedEpisode = remember { mutableStateOf<JellyfinItem?>(null) }
    val lastFocusedEpisode = remember { mutableStateOf<JellyfinItem?>(null) }
    val hasPerformedInitialFocus = remember { mutableStateOf(false) }
    val showResumeDialog = remember { mutableStateOf<JellyfinItem?>(null) }
    val showLongPressMenu = remember { mutableStateOf<JellyfinItem?>(null) }
    val audioDialogEpisode = remember { mutableStateOf<JellyfinItem?>(null) }
    val subtitleDialogEpisode = remember { mutableStateOf<JellyfinItem?>(null) }
    val episodeDetails = remember { mutableStateOf<JellyfinItem?>(null) }
    val metadataDetails = remember { mutableStateOf<JellyfinItem?>(null) }
    val trailerKey = remember { mutableStateOf<String?>(null) }
    // Maps an episode id to the focus requester of its card. cardRequester reads an entry only
    // after the row has laid that card out.
    val lastFocusedEpisodeRequester = remember { mutableMapOf<String, FocusRequester>() }
    val instantHighlightedItem = remember { mutableStateOf<JellyfinItem?>(null) }
    val originalEpisodeItem = remember { mutableStateOf<JellyfinItem?>(null) }
    val backgroundChangeJob = remember { mutableStateOf<Job?>(null) }
    val highlightedItem = remember { mutableStateOf<JellyfinItem?>(null) }
    val seasonRowState = rememberLazyListState()
    val episodeRowState = rememberLazyListState()
    // Until the full details arrive, the item passed in stands in for the series.
    val series = itemDetails.value ?: item
    // Example: with episodes [E1, E2] and nothing focused, E1 is shown; after E2 is focused, E2 is
    // shown. Changing season clears lastFocusedEpisode, so the new season's first episode is
    // shown.
    val displayEpisode = lastFocusedEpisode.value ?: episodes.value.firstOrNull()

    // Keyed on the id, so loading starts again only when the screen is given a different series.
    LaunchedEffect(item.id) {
        loadSeriesDetails(apiService, item, itemDetails, seasons, isLoadingSeasons, episodes, isLoadingEpisodes)
    }
    // Once the first season's episodes are in, look for the episode to open on.
    LaunchedEffect(seasons.value, isLoadingEpisodes.value) {
        // Both keys restart this effect, so it runs once seasons exist and episode loading has
        // ended. hasPerformedInitialFocus keeps it from running again once the lookup has
        // finished.
        if (initialEpisodeId != null && seasons.value.isNotEmpty() && !isLoadingEpisodes.value && !hasPerformedInitialFocus.value) {
            findInitialEpisode(apiService, item, initialEpisodeId, seasons, selectedSeasonIndex, episodes, focusedEpisode, hasPerformedInitialFocus)
        }
    }
    // Without an episode to open on, focus goes to the first episode once.
    LaunchedEffect(episodes.value) {
        val first = episodes.value.firstOrNull()
        // Nothing to do when the season has no episodes, when a requested episode is handled by
        // the effect above, or when initial focus has already happened.
        if (first == null || initialEpisodeId != null || hasPerformedInitialFocus.value) return@LaunchedEffect
        // runCatching absorbs any failure of the focus attempt. The initial focus is marked done
        // whether or not the attempt succeeds.
        cardRequester(episodeRowState, lastFocusedEpisodeRequester, first.id)?.let { runCatching { ResumeEpisodeFocus(it)(this) } }
        markInitialFocusPerformed(hasPerformedInitialFocus)
    }
    // Read during composition, so a new pending index recomposes the screen and restarts the
    // effect below.
    val pendingFocus = EpisodeNavigationManager.pendingFocusIndex.value
    LaunchedEffect(pendingFocus, episodes.value) {
        // Example: a pending index of 3 with only two episodes gives null from getOrNull. The
        // effect returns and leaves the index set, so it is tried again when the episodes change.
        val target = pendingFocus?.let { episodes.value.getOrNull(it) } ?: return@LaunchedEffect
        // Scrolling comes first so that the card gets laid out. cardRequester then waits up to two
        // seconds for it.
        episodeRowState.scrollToItem(pendingFocus)
        cardRequester(episodeRowState, lastFocusedEpisodeRequester, target.id)?.let { runCatching { it.requestFocus() } }
        // Cleared after use, so a later episode reload does not move focus to the same index
        // again.
        EpisodeNavigationManager.pendingFocusIndex.value = null
        markInitialFocusPerformed(hasPerformedInitialFocus)
    }
    LaunchedEffect(selectedSeasonIndex.value, seasons.value) { SeasonRowScroll(selectedSeasonIndex.value, seasons.value, seasonRowState)(this) }
    // Back from the player: the season's episodes again, with their new progress, and the shown one's details.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && seasons.value.isNotEmpty()) scope.launch {
                refreshEpisodesAfterWatched(seasons.value, selectedSeasonIndex.value, apiService, item.id, focusedEpisode, episodes)
                // Points the shown episode at its reloaded copy so its new progress appears. If
                // the episode is no longer in the list, the value becomes null and the first
                // episode is shown.
                lastFocusedEpisode.value = lastFocusedEpisode.value?.let { shown -> episodes.value.find { it.id == shown.id } }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        DetailsLifecycleDisposable(lifecycleOwner, observer)
    }
    // Details and metadata are fetched in separate effects, so both fetches run at the same time
    // and each one restarts on its own.
    LaunchedEffect(displayEpisode) { displayEpisode?.let { fetchEpisodeDetails(apiService, it, episodeDetails) } }
    LaunchedEffect(displayEpisode) { displayEpisode?.let { fetchEpisodeMetadataDetails(apiService, it, metadataDetails) } }
    val seriesTmdbId = series.providerIds?.get("Tmdb")
    // Keyed on the id rather than the object, so a refreshed copy of the same episode does not
    // trigger a new trailer lookup. The old key is cleared first so the previous episode's trailer
    // button disappears, and runCatching keeps the button hidden if the lookup fails.
    LaunchedEffect(displayEpisode?.id, seriesTmdbId) {
        trailerKey.value = null
        if (displayEpisode != null && seriesTmdbId != null) runCatching { loadEpisodeTrailer(displayEpisode, seriesTmdbId, settings, trailerKey) }
    }

    // Remembered on apiService alone, and it captures only remembered state holders, so one lambda
    // serves every card. Each call passes true for a newly focused episode.
    val onEpisodeFocused = remember(apiService) {
        { episode: JellyfinItem ->
            EpisodeHighlightChangeHandler(episode, scope, instantHighlightedItem, originalEpisodeItem, backgroundChangeJob, apiService, highlightedItem)(true)
        }
    }
    // Choosing the season that is already selected does nothing. Otherwise the shown episode is
    // cleared and the new season's episodes are loaded.
    val selectSeason = { index: Int ->
        if (index != selectedSeasonIndex.value) {
            selectedSeasonIndex.value = index
            lastFocusedEpisode.value = null
            scope.launch { loadSeasonEpisodes(apiService, item, isLoadingEpisodes, seasons, selectedSeasonIndex, episodes) }
        }
    }
    // Marks the episode on the server, then reloads the season so the cards show it.
    val toggleWatched = { episode: JellyfinItem ->
        val known = episodeDetails.value?.takeIf { it.id == episode.id } ?: episode
        scope.launch {
            // The played flag is read from the fetched details when they belong to this episode,
            // and otherwise from the copy passed in. The trailing lambda starts a reload of the
            // season's episodes in its own coroutine.
            toggleEpisodeWatched(known.userData?.played == true, apiService, episode, lastFocusedEpisode, episodeDetails) {
                scope.launch {
                    refreshEpisodesAfterWatched(seasons.value, selectedSeasonIndex.value, apiService, item.id, focusedEpisode, episodes)
                }
            }
        }
        Unit
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The backdrop follows the delayed highlight and falls back to the series' own backdrop.
        val backdrop = highlightedItem.value ?: series
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(apiService.getImageUrl(backdrop.id, "Backdrop", null, maxWidth = 1280))
                .headers(apiService.getImageRequestHeaders())
                .build(),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            alpha = 0.35f,
            modifier = Modifier.fillMaxWidth().height(320.dp),
        )
        Column(Modifier.fillMaxSize().padding(horizontal = 32.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            ItemDetailsSection(series, apiService, Modifier.fillMaxWidth(0.7f), maxLines = 2)
            // SeriesBottomContainer: seasons, episodes and the shown episode's actions.
            LazyRow(
                state = seasonRowState,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.onPreviewKeyEvent(EpisodeFocusKeyHandler(episodes.value, lastFocusedEpisodeRequester, lastFocusedEpisode)),
            ) {
                items(seasons.value.size) { index ->
                    val selected = index == selectedSeasonIndex.value
                    Button(onClick = { selectSeason(index) }) {
                        Text(seasons.value[index].name, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
                    }
                }
            }
            when {
                // && binds tighter than ||. The spinner shows while seasons load, or while
                // episodes load for a series that has seasons. Because isLoadingEpisodes starts as
                // true, a series with no seasons would otherwise keep the spinner forever; instead
                // it moves to the empty text.
                isLoadingSeasons.value || isLoadingEpisodes.value && seasons.value.isNotEmpty() -> CircularProgressIndicator()
                episodes.value.isEmpty() -> Text(stringResource(R.string.no_episodes_available), color = Color.White)
                else -> LazyRow(state = episodeRowState, horizontalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(end = 32.dp)) {
                    // Keyed by episode id, so card state and focus follow each episode across
                    // reloads of the list.
                    items(episodes.value.size, key = { episodes.value[it].id }) { index ->
                        EpisodeItemContent(
                            index, episodes.value, apiService, settings, context, onEpisodeFocused, lastFocusedEpisodeRequester,
                            settings.showDebugOutlines, showResumeDialog, focusedEpisode, lastFocusedEpisode, showLongPressMenu,
                        )
                    }
                }
            }
            if (displayEpisode != null) {
                // Fetched details are used only when their id matches, so the previous episode's
                // details never appear while the new episode's details are loading.
                val shown = episodeDetails.value?.takeIf { it.id == displayEpisode.id } ?: displayEpisode
                EpisodeMetadataRow(metadataDetails.value?.takeIf { it.id == displayEpisode.id } ?: displayEpisode)
                EpisodeActionButtons(
                    shown, settings, context, showResumeDialog, trailerKey.value,
                    onToggleWatched = { toggleWatched(shown) },
                    onAudio = { audioDialogEpisode.value = shown },
                    onSubtitles = { subtitleDialogEpisode.value = shown },
                    modifier = Modifier.onPreviewKeyEvent(FocusUpRestorer(lastFocusedEpisodeRequester, displayEpisode)),
                )
            }
        }
    }

    // Shown while an episode waits for the choice between resuming and starting over. Both buttons
    // close the dialog before playing.
    showResumeDialog.value?.let { episode ->
        val close = { showResumeDialog.value = null }
        // Remembered on settings, so both buttons share one lambda that starts the player at a
        // given millisecond.
        val playEpisode = remember(settings) { { e: JellyfinItem, positionMs: Long -> startEpisode(context, settings, e, positionMs) } }
        Dialog(onDismissRequest = close) {
            DialogColumn {
                Text(episode.name, style = MaterialTheme.typography.titleMedium, color = Color.White)
                Button(onClick = { close(); PlayFromPositionAction(episode, playEpisode)() }) {
                    // Ticks are divided by 10,000 to give milliseconds: 6,000,000,000 ticks become
                    // 600,000 ms, which is ten minutes. With no position, 0 is used.
                    Text("${stringResource(R.string.resume)} (${formatPosition((episode.userData?.positionTicks ?: 0L) / 10_000)})")
                }
                Button(onClick = { close(); PlayFromStartAction(playEpisode, episode)() }) { Text(stringResource(R.string.play_from_start)) }
            }
        }
    }
    // The long-press menu. Each button closes the menu first, then opens the next dialog or
    // performs its action.
    showLongPressMenu.value?.let { episode ->
        val close = { showLongPressMenu.value = null }
        // Read from the episode as it was when the menu opened, to choose between the watched and
        // unwatched labels.
        val played = episode.userData?.played == true
        Dialog(onDismissRequest = close) {
            DialogColumn {
                Text(episode.name, style = MaterialTheme.typography.titleMedium, color = Color.White)
                Button(onClick = { close(); PlayOrResumeEpisode(settings, episode, context, showResumeDialog)() }) { Text(stringResource(R.string.play)) }
                Button(onClick = { close(); toggleWatched(episode) }) {
                    Text(stringResource(if (played) R.string.mark_as_unwatched else R.string.mark_as_watched))
                }
                Button(onClick = { close(); audioDialogEpisode.value = episode }) { Text(stringResource(R.string.audio)) }
                Button(onClick = { close(); subtitleDialogEpisode.value = episode }) { Text(stringResource(R.string.subtitles)) }
            }
        }
    }
    // Only the first media source's streams of type "Audio" are offered. When an episode has no
    // sources, the list is empty.
    audioDialogEpisode.value?.let { episode ->
        EpisodeAudioDialog(
            (episodeDetails.value?.takeIf { it.id == episode.id } ?: episode).mediaSources?.firstOrNull()?.mediaStreams?.filter { it.type == "Audio" }.orEmpty(),
            settings.getAudioPreference(episode.id),
            onAudioSelected = { settings.setAudioPreference(episode.id, it) },
            onDismiss = { audioDialogEpisode.value = null },
        )
    }
    // The chosen subtitle stream's index is stored per episode. No callback is passed for
    // downloaded subtitles.
    subtitleDialogEpisode.value?.let { episode ->
        EpisodeSubtitleDialog(
            episode, apiService, settings.getSubtitlePreference(episode.id),
            onSubtitleSelected = { settings.setSubtitlePreference(episode.id, it.index) },
            onDownloadedSubtitleSelected = null,
            onDismiss = { subtitleDialogEpisode.value = null },
        )
    }
}

/** EpisodeMetadataRow: "S1 E2", the run time and how much is watched, then the episode's name and overview. */
@Composable
private fun EpisodeMetadataRow(episode: JellyfinItem) {
    // listOfNotNull drops an empty run time and the progress entry when the episode is unwatched.
    // Missing season or episode numbers become 0. Progress of 30.7% shows as "30%" because toInt
    // truncates.
    val facts = listOfNotNull(
        stringResource(R.string.s_number_e_number, episode.parentIndexNumber ?: 0, episode.indexNumber ?: 0),
        formatRuntime(episode.runTimeTicks).ifEmpty { null },
        when {
            episode.userData?.played == true -> stringResource(R.string.watched)
            (episode.userData?.playedPercentage ?: 0.0) > 0.0 -> "${episode.userData?.playedPercentage?.toInt()}%"
            else -> null
        },
    )
    Column {
        // The facts are joined with " · ", then two spaces and the name follow, all kept on one
        // line.
        Text("${facts.joinToString(" · ")}  ${episode.name}", color = Color.White, fontSize = 13.sp, maxLines = 1)
        episode.overview?.let { Text(it, color = Color.White.copy(alpha = 0.8f), fontSize = 11.sp, maxLines = 2) }
    }
}

/** EpisodeActionButtons: play or resume, mark watched or unwatched, the trailer when found, audio and subtitles. */
@Composable
private fun EpisodeActionButtons(
    episode: JellyfinItem,
    settings: AppSettings,
    context: Context,
    showResumeDialog: MutableState<JellyfinItem?>,
    trailerKey: String?,
    onToggleWatched: () -> Unit,
    onAudio: () -> Unit,
    onSubtitles: () -> Unit,
    modifier: Modifier,
) {
    // Any saved position above zero makes the first button read Resume instead of Play.
    val played = episode.userData?.played == true
    val resumable = (episode.userData?.positionTicks ?: 0L) > 0
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        AnimatedPlayButton(
            onClick = remember(episode) { PlayOrResumeEpisode(settings, episode, context, showResumeDialog) },
            text = stringResource(if (resumable) R.string.resume else R.string.play),
        )
        AnimatedPlayButton(
            onClick = onToggleWatched,
            text = stringResource(if (played) R.string.mark_as_unwatched else R.string.mark_as_watched),
            icon = if (played) Icons.Filled.CheckCircle else Icons.Outlined.CheckCircle,
        )
        // The trailer button appears only after a trailer key has been found for the shown
        // episode.
        trailerKey?.let { key ->
            AnimatedPlayButton(onClick = { openEpisodeTrailer(context, key) }, text = stringResource(R.string.watch_trailer), icon = Icons.Filled.Movie)
        }
        AnimatedPlayButton(onClick = onAudio, text = stringResource(R.string.audio), icon = Icons.Filled.Audiotrack)
        AnimatedPlayButton(onClick = onSubtitles, text = stringResource(R.string.subtitles), icon = Icons.Filled.Subtitles)
    }
}

/**
 * The dark, rounded panel shared by the resume dialog and the long-press menu.
 */
@Composable
private fun DialogColumn(content: @Composable () -> Unit) {
    Column(
        Modifier.background(Color(0xFF1C1B1F), RoundedCornerShape(12.dp)).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) { content() }
}

/** The focus requester of the episode's card once the row has laid the card out; null when that takes over two seconds. */
private suspend fun cardRequester(rowState: LazyListState, requesters: Map<String, FocusRequester>, episodeId: String): FocusRequester? =
    withTimeoutOrNull(2000) { snapshotFlow { rowState.layoutInfo.visibleItemsInfo.any { it.key == episodeId } }.first { it } }
        ?.let { requesters[episodeId] }

/** Starts the player on [episode] at [positionMs] with the stored subtitle choice, as PlayOrResumeEpisode does. */
private fun startEpisode(context: Context, settings: AppSettings, episode: JellyfinItem, positionMs: Long) {
    // The player receives the episode id, the start position in milliseconds and the subtitle
    // choice stored for that episode.
    context.startActivity(JellyfinVideoPlayerActivity.createIntent(context, episode.id, positionMs, settings.getSubtitlePreference(episode.id)))
}

/** Hands the YouTube trailer to the app that plays it. */
private fun openEpisodeTrailer(context: Context, key: String) {
    try {
        // The vnd.youtube scheme with the trailer key lets any installed app that handles that
        // scheme open the video.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$key")))
    } catch (e: ActivityNotFoundException) {
        // With no app to handle the link, a long toast shows the trailer key in place of playback.
        Toast.makeText(context, "No app can play the trailer (YouTube $key)", Toast.LENGTH_LONG).show()
    }
}
