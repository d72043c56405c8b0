/*
 * Plays one Jellyfin item full screen. Loading, ExoPlayer setup with its fallbacks, and progress
 * reporting run in functions that receive the state holders declared here and write to them. On
 * each item the order is: load the details, fetch the series name, set up the player, start
 * reporting only if setup marked the player initialized, then fetch the media segments. A loop
 * polls the player every 500 ms for the position that drives the controls, the skip buttons and
 * the next-up countdown. Key handlers, a lifecycle observer and two disposables pause, hand off to
 * the next episode or release the player.
 */
package com.cyteria.elefin.screens

import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import androidx.tv.material3.Button
import androidx.tv.material3.Icon
import androidx.tv.material3.IconButton
import androidx.tv.material3.Text
import com.cyteria.elefin.R
import com.cyteria.elefin.danmu.dandanplay.DanmakuProvider
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyfin.MediaSegment
import com.cyteria.elefin.jellyfin.MediaStream
import com.cyteria.elefin.player.GLVideoSurfaceView
import com.cyteria.elefin.player.SubtitleMapper
import com.dravinor.danmaku.api.DanmakuSession
import com.dravinor.danmaku.ui.DanmakuHost
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * One state per call site. The value is used only on the first composition, and later arguments
 * are ignored.
 */
@Composable
private fun <T> rememberState(value: T): MutableState<T> = remember { mutableStateOf(value) }

/** 83000 ms gives "1:23"; an hour or more "1:02:03"; an unknown time "0:00". */
private fun formatTime(ms: Long): String {
    // Negative inputs, such as ExoPlayer's unknown-time constant, clamp to 0. For example, 3725000
    // ms is 3725 s and gives "1:02:05".
    val s = ms.coerceAtLeast(0) / 1000
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}

/**
 * Plays [item] from the server in ExoPlayer, shown in a PlayerView, from [startPositionMs] with the given stream
 * choices: reports start, progress and stop (marking the item watched from 90 %), with remote keys for the
 * controls, seeking and the settings menu, skip buttons over the media segments, the danmaku overlay, and the
 * next-up countdown that hands the next episode to [onPlayNext]. [launchMpvFallback] hands over to mpv, when
 * [isMpvInstalled], after ExoPlayer fails. Subtitles show in the settings' colour.
 */
@OptIn(DelicateCoroutinesApi::class)
@Composable
fun JellyfinPlayer(
    item: JellyfinItem,
    startPositionMs: Long,
    subtitleStreamIndex: Int?,
    audioStreamIndex: Int?,
    onPlayNext: (JellyfinItem) -> Unit,
    onBack: () -> Unit,
    isMpvInstalled: Boolean = false,
    launchMpvFallback: () -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val apiService = remember { JellyfinApiService(context) }
    val settings = remember { AppSettings(context) }
    // One ExoPlayer per composition. It is released in startNextEpisode, and PlayerDisposable also
    // receives it.
    val player = remember { ExoPlayer.Builder(context).build() }
    // The audio choice stored for this item takes precedence over audioStreamIndex when the
    // current audio index starts out.
    val storedAudioPreference = remember { settings.getAudioPreference(item.id) }

    // These holders are passed to loadJellyfinVideo, setUpJellyfinPlayer and the loops. Any of
    // them may set the values, and each read here recomposes the screen.
    val playerViewRef = rememberState<PlayerView?>(null)
    val glSurfaceViewRef = rememberState<GLVideoSurfaceView?>(null)
    val itemDetails = rememberState<JellyfinItem?>(null)
    val mediaUrl = rememberState<String?>(null)
    val nextEpisodeId = rememberState<String?>(null)
    val nextEpisodeDetails = rememberState<JellyfinItem?>(null)
    val isLoading = rememberState(true)
    val is4KContent = rememberState(false)
    val danmakuEnabled = rememberState(settings.danmakuEnabled)
    val danmakuSession = rememberState<DanmakuSession?>(null)
    val seriesName = rememberState<String?>(null)
    val jellyfinSubtitleStreams = rememberState(emptyList<MediaStream>())
    val currentMediaSource = rememberState<MediaSource?>(null)
    val segments = rememberState(emptyList<MediaSegment>())
    val runtimeAV1Detected = rememberState(false)
    val hasTriedTranscodeFallback = rememberState(false)
    val isUsingTranscodeFallback = rememberState(false)
    val hasTriedMpvFallback = rememberState(false)
    val showAV1Error = rememberState(false)
    val hasRetriedWithoutRange = rememberState(false)
    val hasSeekedToResume = rememberState(false)
    val playerInitialized = rememberState(false)
    val hasRetriedWithHls = rememberState(false)
    val isPlaying = rememberState(false)
    val hasRegisteredTracks = rememberState(false)
    val hasAppliedInitialSubtitlePreference = rememberState(false)
    val lastSelectedSubtitleIndex = rememberState<Int?>(null)
    // The subtitle index starts from the caller's choice and then follows the settings menu and
    // the player listener.
    val currentSubtitleIndex = rememberState(subtitleStreamIndex)
    val currentAudioIndex = rememberState(storedAudioPreference ?: audioStreamIndex)
    val lastSelectedAudioIndex = rememberState<Int?>(null)
    val autoplayCancelled = rememberState(false)
    val isAutoPlayingNext = rememberState(false)
    val showNextUpOverlay = rememberState(false)
    val autoplayCountdown = rememberState(0)
    val progressReportingJob = rememberState<Job?>(null)
    val countdownJob = rememberState<Job?>(null)
    val showControls = rememberState(false)
    val showSettingsMenu = rememberState(false)
    val controlsInteractionKey = rememberState(0)
    val seekBarFocused = rememberState(false)
    // Position, duration and playWhenReady are copied from ExoPlayer by the polling loop, because
    // the player's getters are not Compose state.
    var positionMs by remember { mutableLongStateOf(0L) }
    var durationMs by remember { mutableLongStateOf(0L) }
    var playWhenReady by remember { mutableStateOf(false) }
    val rootFocus = remember { FocusRequester() }
    val playPauseFocus = remember { FocusRequester() }
    val skipFocus = remember { FocusRequester() }

    // Autoplay: the finished episode is reported stopped and watched, this player is let go, and the next one starts.
    val startNextEpisode: () -> Unit = {
        val next = nextEpisodeDetails.value
        if (next != null && !isAutoPlayingNext.value) {
            // The flag is set first, so a second call from the countdown or a key press does
            // nothing.
            isAutoPlayingNext.value = true
            showNextUpOverlay.value = false
            // Cancelling the reporting job first keeps a progress report from arriving after the
            // stop report.
            progressReportingJob.value?.cancel()
            // Jellyfin ticks are 100 ns, so milliseconds are multiplied by 10000. For example,
            // 90000 ms gives 900000000 ticks.
            val positionTicks = player.currentPosition * 10_000
            // GlobalScope lets the stop report finish after onPlayNext has replaced this screen
            // and cancelled its own scope.
            GlobalScope.launch { reportPlaybackStoppedAndMarkWatched(apiService, item, positionTicks) }
            player.release()
            onPlayNext(next)
        }
    }
    val togglePlayPause = {
        if (player.playWhenReady) player.pause() else player.play()
        playWhenReady = player.playWhenReady
    }

    // Keyed on the item id, so a new item restarts the whole load-and-setup sequence.
    LaunchedEffect(item.id) {
        loadJellyfinVideo(
            apiService, item, DanmakuProvider(settings), settings, subtitleStreamIndex, danmakuEnabled, danmakuSession,
            itemDetails, is4KContent, mediaUrl, nextEpisodeId, nextEpisodeDetails, isLoading
        )
        // The series name is fetched only for items that belong to a series, and it goes in front
        // of the title in the controls.
        if (itemDetails.value?.seriesId != null) loadSeriesName(apiService, itemDetails, seriesName)
        setUpJellyfinPlayer(
            apiService, context, item, player, scope, playerViewRef, mediaUrl, itemDetails, jellyfinSubtitleStreams,
            currentMediaSource, glSurfaceViewRef, runtimeAV1Detected, settings.autoTranscodeOnError, settings.fallbackToMpv,
            isMpvInstalled, launchMpvFallback, hasTriedTranscodeFallback, isUsingTranscodeFallback, settings,
            hasTriedMpvFallback, showAV1Error, hasRetriedWithoutRange, subtitleStreamIndex, hasSeekedToResume,
            playerInitialized, hasRetriedWithHls, isPlaying, storedAudioPreference, audioStreamIndex, hasRegisteredTracks,
            lastSelectedSubtitleIndex, currentSubtitleIndex, hasAppliedInitialSubtitlePreference, currentAudioIndex,
            lastSelectedAudioIndex, startPositionMs, startNextEpisode, nextEpisodeDetails, autoplayCancelled,
            isAutoPlayingNext, progressReportingJob, onBack
        )
        // If setup did not initialize the player, no progress is reported.
        if (playerInitialized.value) {
            progressReportingJob.value = scope.launch {
                progressReportingLoop(playerInitialized, player, apiService, item, currentAudioIndex, currentSubtitleIndex)
            }
        }
        // Segments are fetched last, so skip buttons and the Outro trigger can only appear after
        // setup.
        segments.value = apiService.getMediaSegments(item.id)
    }

    // The position for the controls and the skip buttons; the next-up countdown starts in the credits (the Outro
    // segment) or in the last seconds the countdown lasts.
    LaunchedEffect(Unit) {
        // The loop ends only when the composition leaves and cancels it.
        while (true) {
            positionMs = player.currentPosition
            durationMs = player.duration
            playWhenReady = player.playWhenReady
            // until excludes endMs, so a position exactly at a segment's end counts as outside it.
            val inOutro = segments.value.any { it.Type == "Outro" && positionMs in it.startMs until it.endMs }
            // The countdownJob check allows one countdown per item. With a 10 s countdown and a
            // 1800000 ms episode, it starts at 1790000 ms, or earlier if the position enters an
            // Outro segment.
            if (settings.autoplayNextEpisode && nextEpisodeDetails.value != null && countdownJob.value == null &&
                !autoplayCancelled.value && !isAutoPlayingNext.value && durationMs > 0 &&
                (inOutro || durationMs - positionMs <= settings.autoplayCountdownSeconds * 1000L)
            ) {
                showNextUpOverlay.value = true
                // The countdown is launched in this effect's scope, so it is cancelled with the
                // polling loop.
                countdownJob.value = launch {
                    runAutoplayCountdown(settings, startNextEpisode, autoplayCancelled, isAutoPlayingNext, showNextUpOverlay, autoplayCountdown)
                }
            }
            delay(500)
        }
    }

    // Intro segments always qualify. Outro segments qualify only while no next-up overlay shows,
    // so Skip Credits and the overlay are never shown together.
    val segment = segments.value.firstOrNull {
        positionMs in it.startMs until it.endMs && (it.Type == "Intro" || it.Type == "Outro" && !showNextUpOverlay.value)
    }
    // The controls take focus first, then a skip button, then the root box that receives the
    // remote keys.
    LaunchedEffect(showControls.value, segment) {
        when {
            showControls.value -> requestPlayPauseFocus(playPauseFocus)
            segment != null -> skipFocus.requestFocus()
            else -> rootFocus.requestFocus()
        }
    }
    // The controls hide after 5 s without a key.
    LaunchedEffect(showControls.value, controlsInteractionKey.value) {
        // Any key inside the controls bumps controlsInteractionKey, which restarts this effect and
        // the 5 s timer.
        if (showControls.value) {
            delay(5000)
            showControls.value = false
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // The observer only pauses. Returning to the app does not resume playback.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_PAUSE) player.pause() }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    DisposableEffect(Unit) {
        // PlayerDisposable receives the player, the jobs and the item to clean up when this screen
        // leaves composition.
        PlayerDisposable(glSurfaceViewRef, player, isAutoPlayingNext, progressReportingJob, countdownJob, apiService, item)
    }

    // The handler is remembered once and holds the state objects, so it always sees their current
    // values.
    val keyHandler = remember { PlayerKeyHandler(scope, showControls, showNextUpOverlay, autoplayCancelled, player, showSettingsMenu) }
    Box(
        Modifier.fillMaxSize().background(Color.Black)
            .onKeyEvent { event ->
                when {
                    // Play/pause is consumed on both key down and key up but toggles only on key
                    // up, so one press toggles once.
                    event.key == Key.MediaPlayPause -> true.also { if (event.type == KeyEventType.KeyUp) togglePlayPause() }
                    // Only key up calls onBack. Back key down falls through to keyHandler.
                    event.key == Key.Back && event.type == KeyEventType.KeyUp -> true.also { onBack() }
                    else -> keyHandler(event)
                }
            }
            .focusRequester(rootFocus).focusable()
    ) {
        AndroidView(
            factory = {
                PlayerView(it).apply {
                    // PlayerView's own controller is off, because this screen draws its own
                    // controls.
                    useController = false
                    this.player = player
                    isFocusable = false
                    // Blocking its descendants keeps PlayerView's internal views from taking
                    // remote focus.
                    descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    // The default caption style is kept except for the text colour, which comes
                    // from the settings.
                    subtitleView?.setStyle(with(CaptionStyleCompat.DEFAULT) {
                        CaptionStyleCompat(settings.subtitleColor, backgroundColor, windowColor, edgeType, edgeColor, typeface)
                    })
                    // The view is stored so that setUpJellyfinPlayer can reach it.
                    playerViewRef.value = this
                }
            },
            // The video takes no focus, so the arrows stay with the keys of this screen.
            modifier = Modifier.fillMaxSize().focusProperties { canFocus = false }
        )
        // Danmaku draw only with a loaded session and the switch on. The host gets the position as
        // a lambda, so it reads the current value whenever it asks.
        val session = danmakuSession.value
        if (session != null && danmakuEnabled.value) DanmakuHost(session, { player.currentPosition }, settings.danmakuConfig)

        // After loading, a null media URL means nothing playable was found, and the error message
        // takes the spinner's place.
        if (isLoading.value) {
            CircularProgressIndicator(Modifier.align(Alignment.Center))
        } else if (mediaUrl.value == null) {
            Text(stringResource(R.string.error_fragment_message), Modifier.align(Alignment.Center), color = Color.White)
        }

        // The skip button hides while the controls show and seeks to the end of the segment it
        // covers.
        if (segment != null && !showControls.value) {
            Button(
                onClick = { player.seekTo(segment.endMs) },
                modifier = Modifier.align(Alignment.BottomEnd).padding(32.dp).focusRequester(skipFocus)
            ) { Text(stringResource(if (segment.Type == "Intro") R.string.skip_intro else R.string.skip_credits)) }
        }

        val next = nextEpisodeDetails.value
        // The overlay shows the next episode's name and the seconds left in the countdown.
        if (showNextUpOverlay.value && next != null) {
            Column(Modifier.align(Alignment.TopEnd).padding(32.dp).background(Color(0xCC000000)).padding(16.dp)) {
                Text(stringResource(R.string.next_up), color = Color.White)
                Text(next.name, color = Color.White)
                Text(stringResource(R.string.autoplay_countdown, autoplayCountdown.value), color = Color.White)
            }
        }

        if (showControls.value) {
            // Gives "Series - Episode" for an episode, or the item's name alone when no series
            // name was found.
            val title = listOfNotNull(seriesName.value, itemDetails.value?.name ?: item.name).joinToString(" - ")
            // The handler is rebuilt whenever the polled position or duration changes, so each 10
            // s step seeks from a fresh position.
            val seekBarKeys = remember(positionMs, durationMs) {
                PlayerSeekBarKeyHandler(positionMs, 10_000L, { player.seekTo(it); positionMs = it }, durationMs, seekBarFocused)
            }
            // The Back key is consumed here, so focus cannot move out of the controls on its way
            // down. ControlsKeyListener is asked first.
            Column(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color(0xAA000000)).padding(24.dp)
                    // Back is kept from moving the focus out of the controls on its way down; on its way up it hides them.
                    .onKeyEvent { ControlsKeyListener(controlsInteractionKey, showControls)(it) || it.key == Key.Back },
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(title, color = Color.White)
                Text("${formatTime(positionMs)} / ${formatTime(durationMs)}", color = Color.White)
                Box(
                    Modifier.fillMaxWidth().height(6.dp).background(if (seekBarFocused.value) Color.Gray else Color.DarkGray)
                        .onFocusChanged { seekBarFocused.value = it.isFocused }.onKeyEvent(seekBarKeys).focusable()
                ) {
                    // The bar's filled share is position over duration, clamped to 0–1. For
                    // example, 600000 of 1800000 ms fills a third, and an unknown duration fills
                    // nothing.
                    val done = if (durationMs > 0) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
                    Box(Modifier.fillMaxWidth(done).fillMaxHeight().background(Color.White))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    IconButton(onClick = togglePlayPause, modifier = Modifier.focusRequester(playPauseFocus)) {
                        // The icon follows playWhenReady, so it shows Pause while playback is
                        // requested even if the player is buffering.
                        if (playWhenReady) Icon(Icons.Default.Pause, "Pause") else Icon(Icons.Default.PlayArrow, stringResource(R.string.play))
                    }
                    IconButton(onClick = { showSettingsMenu.value = true }) {
                        Icon(Icons.Default.Settings, stringResource(R.string.player_settings))
                    }
                }
            }
        }
    }

    if (showSettingsMenu.value) {
        // Streams come from the first media source only. Danmaku is passed as null until a session
        // exists, which hides its switch.
        PlayerSettingsMenu(
            streams = itemDetails.value?.mediaSources?.firstOrNull()?.mediaStreams.orEmpty(),
            audioIndex = currentAudioIndex.value,
            subtitleIndex = currentSubtitleIndex.value,
            danmakuEnabled = danmakuEnabled.takeIf { danmakuSession.value != null },
            onAudio = { stream ->
                // The listener records the choice once ExoPlayer has switched to the track of that language.
                player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                    .clearOverridesOfType(C.TRACK_TYPE_AUDIO).setPreferredAudioLanguage(stream.language).build()
                stream.index?.let { settings.setAudioPreference(item.id, it); currentAudioIndex.value = it }
            },
            onSubtitle = { stream ->
                // No stream turns the text tracks off; the listener then forgets the stored choice.
                val params = player.trackSelectionParameters.buildUpon().clearOverridesOfType(C.TRACK_TYPE_TEXT)
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, stream == null)
                stream?.index?.let { SubtitleMapper.getExoPlayerTrackInfo(it) }?.let { (group, track) ->
                    player.currentTracks.groups.getOrNull(group)?.let { params.addOverride(TrackSelectionOverride(it.mediaTrackGroup, track)) }
                }
                player.trackSelectionParameters = params.build()
            },
            onDismiss = { showSettingsMenu.value = false }
        )
    }

    if (showAV1Error.value) {
        AlertDialog(
            onDismissRequest = { showAV1Error.value = false },
            confirmButton = { Button(onClick = { showAV1Error.value = false }) { Text(stringResource(R.string.dismiss_error)) } },
            title = { Text(stringResource(R.string.av1_not_supported_title)) },
            text = { Text(stringResource(R.string.av1_not_supported_message)) }
        )
    }
}

/** The Menu key's dialog: the audio and subtitle streams of the item (the current ones marked) and the danmaku switch. */
@Composable
private fun PlayerSettingsMenu(
    streams: List<MediaStream>,
    audioIndex: Int?,
    subtitleIndex: Int?,
    danmakuEnabled: MutableState<Boolean>?,
    onAudio: (MediaStream) -> Unit,
    onSubtitle: (MediaStream?) -> Unit,
    onDismiss: () -> Unit,
) {
    // Every choice runs its action and then closes the dialog.
    @Composable
    fun choice(label: String, current: Boolean, onClick: () -> Unit) =
        Button(onClick = { onClick(); onDismiss() }, modifier = Modifier.fillMaxWidth()) { Text((if (current) "✓ " else "") + label) }

    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.background(Color(0xFF1C1B1F)).padding(24.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(stringResource(R.string.player_settings), color = Color.White)
            Text(stringResource(R.string.audio), color = Color.White)
            // An audio stream is labelled by its display title, then its language, then its index,
            // and it is marked when its index equals the current one.
            streams.filter { it.type == "Audio" }.forEach { stream ->
                choice(stream.displayTitle ?: stream.language ?: "${stream.index}", stream.index == audioIndex) { onAudio(stream) }
            }
            Text(stringResource(R.string.subtitles), color = Color.White)
            // "Off" is marked when no subtitle index is set, and choosing it passes null, which
            // disables the text tracks.
            choice(stringResource(R.string.off), subtitleIndex == null) { onSubtitle(null) }
            streams.filter { it.type == "Subtitle" }.forEach { stream ->
                choice(stream.displayTitle ?: stream.language ?: "${stream.index}", stream.index == subtitleIndex) { onSubtitle(stream) }
            }
            // The switch shows only when a danmaku state was passed, meaning a session exists.
            if (danmakuEnabled != null) {
                val state = stringResource(if (danmakuEnabled.value) R.string.on else R.string.off)
                // The switch flips the screen's state, which the overlay reads. This menu does not
                // write it back to the settings.
                choice("${stringResource(R.string.enable_danmaku)}: $state", false) { danmakuEnabled.value = !danmakuEnabled.value }
            }
        }
    }
}
