/*
 * Plays a server video in mpv on a TV screen and reports playback to the server. The `MPVView`
 * comes from an `AndroidView` factory, which stores it in `mpvViewRef`. The load effect waits for
 * that before fetching the item, starting the file, adding the server's text subtitles and
 * choosing the requested tracks. A polling loop copies mpv's state into the Compose states.
 * Another effect turns mpv's track ids back into the server's stream indices, which the progress
 * loop and the stopped report on dispose send. Keys and focus pass between the root box, the
 * controls bar and the settings menu.
 */
package com.cyteria.elefin.player.mpv

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.tv.material3.Button
import androidx.tv.material3.Icon
import androidx.tv.material3.IconButton
import androidx.tv.material3.Text
import com.cyteria.elefin.R
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.MediaStream
import `is`.xyz.mpv.MPVLib
import `is`.xyz.mpv.MPVView
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * `remember` has no key, so each state keeps its first value. Later arguments are ignored:
 * `currentJellyfinAudioIndex` keeps the first `initialAudioStreamIndex` even if the parameter
 * changes.
 */
@Composable
private fun <T> rememberState(value: T): MutableState<T> = remember { mutableStateOf(value) }

/** 83000 ms gives "1:23". */
private fun formatTime(ms: Long) = (ms.coerceAtLeast(0) / 1000).let { "%d:%02d".format(it / 60, it % 60) }

/** The mpv track of the server's [stream]: by its title in the track's name, else by the language's first two letters. */
private fun List<MPVView.Track>.matching(stream: MediaStream) = firstOrNull { t ->
    t.mpvId != -1 && (stream.displayTitle?.let { t.name.contains(it, ignoreCase = true) } == true ||
        stream.language != null && t.lang?.startsWith(stream.language.take(2), ignoreCase = true) == true)
}

/**
 * Plays [itemId] from the server in mpv from [resumePositionMs], starting with the server's audio and subtitle streams
 * [initialAudioStreamIndex] and [initialSubtitleStreamIndex] (-1: mpv's default audio, no subtitles). Reports start,
 * progress every 10 s and stop with the server's indices of the tracks mpv plays (marking the item watched from 90 %).
 * Keys: OK, Up and Down show the controls (play/pause, aspect mode, settings with the tracks), Left and Right seek 10 s,
 * Play/Pause pauses; Back closes the settings, then the controls, then the player ([onBack], also at the end of the file).
 */
@OptIn(DelicateCoroutinesApi::class)
@Composable
fun MpvTvPlayer(itemId: String, resumePositionMs: Long, initialAudioStreamIndex: Int, initialSubtitleStreamIndex: Int, onBack: () -> Unit) {
    val context = LocalContext.current
    val apiService = remember { JellyfinApiService(context) }
    val mpvViewRef = rememberState<MPVView?>(null)
    val title = rememberState("")
    val controlsVisible = rememberState(false)
    val showSettingsMenu = rememberState(false)
    // Each new value restarts the 5 s hide timer of the controls.
    val lastInteractionTime = rememberState(0L)
    val isPlaying = rememberState(false)
    val currentPositionMs = rememberState(0L)
    val durationMs = rememberState(0L)
    val isBuffering = rememberState(true)
    val playbackSpeed = rememberState(1.0)
    // mpv's own track ids of the playing audio and subtitle, -1 for none; they are not the
    // server's indices.
    val currentAudioId = rememberState(-1)
    val currentSubtitleId = rememberState(-1)
    // mpv's tracks grouped by kind; the code reads the "audio" and "sub" groups.
    val tracks = rememberState(emptyMap<String, List<MPVView.Track>>())
    val mediaStreams = rememberState(emptyList<MediaStream>())
    // The server's stream indices sent in the reports. They start from the arguments and are kept
    // in step by the resolve effect below.
    val currentJellyfinAudioIndex = rememberState(initialAudioStreamIndex)
    val currentJellyfinSubtitleIndex = rememberState(initialSubtitleStreamIndex)
    val progressReportingJob = rememberState<Job?>(null)
    val hasReportedStart = rememberState(false)
    val aspectMode = rememberState(AspectMode.FIT)
    val rootFocus = remember { FocusRequester() }
    val playPauseFocus = remember { FocusRequester() }
    val menuFocus = remember { FocusRequester() }

    // Load the file at the resume position, add the server's text subtitles, pick the chosen streams' tracks, report.
    LaunchedEffect(itemId) {
        // Suspends until the `AndroidView` factory has stored the view. `snapshotFlow` emits the
        // current value and then each change, and `first` takes the first non-null one.
        val mpv = snapshotFlow { mpvViewRef.value }.filterNotNull().first()
        val details = apiService.getItemDetails(itemId)
        // Only the item's first media source is used, for the URL, the streams and the subtitle
        // links.
        val source = details?.mediaSources?.firstOrNull()
        title.value = details?.name.orEmpty()
        applyMediaStreams(source?.mediaStreams.orEmpty(), mediaStreams)
        // Without a URL the effect ends here: no file, no start report and no progress loop.
        val url = apiService.getVideoPlaybackUrl(itemId, source?.id, null, false, false, null) ?: return@LaunchedEffect
        // Set before `playFile` so it applies to this load; the start is in seconds, e.g. 83500 ms
        // gives "83.5".
        MPVLib.setOptionString("start", "${resumePositionMs / 1000.0}")
        // The color is written as eight uppercase hex digits after '#'.
        MPVLib.setPropertyString("sub-color", "#%08X".format(AppSettings(context).subtitleColor))  // mpv's #AARRGGBB
        mpv.playFile(url)
        // Polls every 100 ms until mpv reports a duration; the subtitles are added after that
        // point.
        while (mpv.duration == null) delay(100)
        withContext(Dispatchers.IO) {
            // Only text subtitles with an index are side-loaded. Each is added with the "auto"
            // flag and titled by its display title or else its index. `listOfNotNull` drops the
            // language when it is null. The source id falls back to the item id.
            for (s in mediaStreams.value.filter { it.type == "Subtitle" && it.isTextSubtitleStream == true && it.index != null }) {
                val subUrl = apiService.buildJellyfinSubtitleUrl(itemId, source?.id ?: itemId, s.index!!, s.isExternal == true, s.codec, s.path)
                MPVLib.command(listOfNotNull("sub-add", subUrl, "auto", s.displayTitle ?: "${s.index}", s.language).toTypedArray())
            }
        }
        // The tracks are read after `sub-add`, so the list includes the added subtitles.
        mpv.loadTracks()
        applyLoadedTracks(mpv.tracks.mapValues { it.value.toList() }, mpv.aid, mpv.sid, tracks, currentAudioId, currentSubtitleId)
        // The requested server stream is found by index and type, then matched to an mpv track by
        // title or language. If any step finds nothing, mpv's own choice stays.
        val byIndex = { index: Int, type: String -> mediaStreams.value.find { it.index == index && it.type == type } }
        byIndex(initialAudioStreamIndex, "Audio")?.let { tracks.value["audio"]?.matching(it) }?.let { selectBestAudio(mpv, it, currentAudioId) }
        byIndex(initialSubtitleStreamIndex, "Subtitle")?.let { tracks.value["sub"]?.matching(it) }?.let { selectBestSubtitle(mpv, it, currentSubtitleId) }
        reportStartOnResume(resumePositionMs, apiService, itemId, initialAudioStreamIndex, initialSubtitleStreamIndex, hasReportedStart)
        // The loop is a child of this effect, so it is cancelled along with it. The `Job` is kept
        // so the dispose handler can reach it.
        progressReportingJob.value = launch {
            progressReportLoop(this, currentPositionMs, apiService, itemId, isPlaying, currentJellyfinAudioIndex, currentJellyfinSubtitleIndex)
        }
    }
    LaunchedEffect(Unit) {
        // Runs for the screen's whole life and gets `onBack`, used when the file ends.
        pollMpvPlayback(mpvViewRef, onBack, isPlaying, currentPositionMs, durationMs, isBuffering, playbackSpeed, currentAudioId, currentSubtitleId, tracks)
    }
    // The server's indices follow the tracks mpv plays.
    LaunchedEffect(currentAudioId.value, currentSubtitleId.value, tracks.value) {
        // An empty track map means mpv's tracks have not been read yet, so nothing can be mapped.
        if (tracks.value.isNotEmpty()) {
            resolveJellyfinTrackIndices(currentAudioId, tracks, mediaStreams, currentJellyfinAudioIndex, currentSubtitleId, currentJellyfinSubtitleIndex)
        }
    }
    // Every mode writes all four properties, so switching resets what the previous mode changed.
    // FILL sets panscan; LETTERBOX and CINEMA force 16:9 and 2.35:1; STRETCH drops keepaspect;
    // ORIGINAL shows unscaled. FIT, the start value, leaves all at their defaults.
    LaunchedEffect(aspectMode.value) {
        val mode = aspectMode.value
        MPVLib.setPropertyString("panscan", if (mode == AspectMode.FILL) "1.0" else "0.0")
        MPVLib.setPropertyString("video-aspect-override", when (mode) { AspectMode.LETTERBOX -> "16:9"; AspectMode.CINEMA -> "2.35:1"; else -> "-1" })
        MPVLib.setPropertyString("keepaspect", if (mode == AspectMode.STRETCH) "no" else "yes")
        MPVLib.setPropertyString("video-unscaled", if (mode == AspectMode.ORIGINAL) "yes" else "no")
    }
    // The settings list the tracks once mpv has read them ("sub" then holds at least "Off").
    val menuOpen = showSettingsMenu.value && tracks.value["sub"].orEmpty().isNotEmpty()
    // Focus goes to the top visible layer: menu, then controls, then the root box. The box takes
    // its place because its key handler only runs while it or a child holds focus.
    LaunchedEffect(controlsVisible.value, menuOpen) {
        when {
            menuOpen -> menuFocus.requestFocus()
            controlsVisible.value -> requestPlayPauseFocus(playPauseFocus)
            else -> rootFocus.requestFocus()
        }
    }
    // The controls hide 5 s after the last key.
    LaunchedEffect(controlsVisible.value, lastInteractionTime.value) {
        if (controlsVisible.value) {
            // Each new key restarts this effect and cancels the pending delay, so only 5 s without
            // keys hides the controls.
            delay(5000)
            controlsVisible.value = false
            // Hiding the controls also closes the settings menu.
            showSettingsMenu.value = false
        }
    }
    // The stopped report is sent after the player has gone, so it runs outside the screen's scope.
    DisposableEffect(Unit) {
        // The disposable is handed the states themselves and reads them when the screen goes, so
        // it sees the last position and indices.
        ProgressReportingDisposable(apiService, itemId, GlobalScope, progressReportingJob, currentPositionMs, durationMs,
            currentJellyfinAudioIndex, currentJellyfinSubtitleIndex)
    }
    // A separate effect destroys the mpv view when the screen leaves the composition.
    DisposableEffect(Unit) { onDispose { mpvViewRef.value?.destroy() } }

    // Stamps the time of a key, restarting the hide timer.
    val touch = { lastInteractionTime.value = System.currentTimeMillis() }
    Box(
        Modifier.fillMaxSize().background(Color.Black)
            .onPreviewKeyEvent { handlePlayerKeyEvent(it, onBack, controlsVisible, showSettingsMenu, lastInteractionTime, mpvViewRef) }
            .focusRequester(rootFocus).focusable()
    ) {
        AndroidView(
            factory = { MPVView(it, null).also { v -> mpvViewRef.value = v } },
            modifier = Modifier.fillMaxSize().focusProperties { canFocus = false }
        )

        if (controlsVisible.value) {
            Column(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color(0xAA000000)).padding(24.dp)
                    .onPreviewKeyEvent { if (it.type == KeyEventType.KeyDown) touch(); false },
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(title.value, color = Color.White)
                Text("${formatTime(currentPositionMs.value)} / ${formatTime(durationMs.value)}", color = Color.White)
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // The shown state flips at once, together with mpv's pause.
                    IconButton(onClick = { mpvViewRef.value?.cyclePause(); isPlaying.value = !isPlaying.value },
                        modifier = Modifier.focusRequester(playPauseFocus)) {
                        if (isPlaying.value) Icon(Icons.Default.Pause, "Pause") else Icon(Icons.Default.PlayArrow, stringResource(R.string.play))
                    }
                    // Cycles to the next mode; the aspect effect above applies it.
                    Button(onClick = { aspectMode.value = aspectMode.value.next() }) { Text(aspectMode.value.label) }
                    IconButton(onClick = { showSettingsMenu.value = true }) {
                        Icon(Icons.Default.Settings, stringResource(R.string.player_settings))
                    }
                }
            }
        }

        if (menuOpen) {
            // With no view yet, the choice buttons do nothing.
            val mpv = mpvViewRef.value
            val audio = tracks.value["audio"].orEmpty()
            // `menuFocus` is attached to exactly one button, chosen by `focused`. The current
            // track gets a check mark.
            @Composable
            fun choice(track: MPVView.Track, current: Int, focused: Boolean, select: (MPVView, MPVView.Track) -> Unit) =
                Button(onClick = { mpv?.let { select(it, track) } },
                    modifier = Modifier.fillMaxWidth().then(if (focused) Modifier.focusRequester(menuFocus) else Modifier)) {
                    Text((if (track.mpvId == current) "✓ " else "") + track.name)
                }
            Column(
                Modifier.align(Alignment.CenterEnd).padding(32.dp).background(Color(0xFF1C1B1F)).padding(24.dp)
                    .verticalScroll(rememberScrollState()).onPreviewKeyEvent(BackKeyHandler(touch) { showSettingsMenu.value = false }),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(stringResource(R.string.player_settings), color = Color.White)
                Text(stringResource(R.string.audio), color = Color.White)
                // The first audio track takes the menu focus. When there is no audio, the first
                // subtitle entry takes it, and "sub" is non-empty whenever the menu shows.
                audio.forEachIndexed { i, t -> choice(t, currentAudioId.value, i == 0) { m, x -> selectBestAudio(m, x, currentAudioId) } }
                Text(stringResource(R.string.subtitles), color = Color.White)
                tracks.value["sub"].orEmpty().forEachIndexed { i, t ->
                    choice(t, currentSubtitleId.value, i == 0 && audio.isEmpty()) { m, x -> selectBestSubtitle(m, x, currentSubtitleId) }
                }
            }
        }
    }
}
