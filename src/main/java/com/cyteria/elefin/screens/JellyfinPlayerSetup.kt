/*
 * Configures an ExoPlayer for one Jellyfin item. It builds an HTTP data source that carries the
 * API service's request headers, then turns mediaUrl into a MediaItem with side-loaded subtitles
 * taken from the server's stream list and from locally downloaded files, and sets that as the
 * player's media source. It then registers a JellyfinPlayerListener, which is handed the shared
 * state and callbacks, and an inline listener that logs tracks, keeps isPlaying in step with READY
 * and ENDED, and sends playback errors to an MPV fallback or an error flag. Only after both
 * listeners are attached does it prepare the player, start playback, mark playerInitialized and
 * launch ProgressReportingTask on the IO dispatcher.
 */
package com.cyteria.elefin.screens

import android.content.Context
import android.media.MediaCodec
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.PlayerView
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyfin.MediaStream
import com.cyteria.elefin.player.GLVideoSurfaceView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Sets up the player with headers, subtitles, and listeners.
 * Checks item details, builds MediaItem with subtitle configurations, and initializes the player.
 */
internal suspend fun setUpJellyfinPlayer(
    apiService: JellyfinApiService,
    context: Context,
    item: JellyfinItem,
    player: ExoPlayer,
    scope: CoroutineScope,
    playerViewRef: MutableState<PlayerView?>,
    mediaUrl: MutableState<String?>,
    itemDetails: MutableState<JellyfinItem?>,
    jellyfinSubtitleStreams: MutableState<List<MediaStream>>,
    currentMediaSource: MutableState<MediaSource?>,
    glSurfaceViewRef: MutableState<GLVideoSurfaceView?>,
    runtimeAV1Detected: MutableState<Boolean>,
    autoTranscodeOnError: Boolean,
    fallbackToMpv: Boolean,
    isMpvInstalled: Boolean,
    launchMpvFallback: () -> Unit,
    hasTriedTranscodeFallback: MutableState<Boolean>,
    isUsingTranscodeFallback: MutableState<Boolean>,
    settings: com.cyteria.elefin.jellyfin.AppSettings,
    hasTriedMpvFallback: MutableState<Boolean>,
    showAV1Error: MutableState<Boolean>,
    hasRetriedWithoutRange: MutableState<Boolean>,
    subtitleStreamIndex: Int?,
    hasSeekedToResume: MutableState<Boolean>,
    playerInitialized: MutableState<Boolean>,
    hasRetriedWithHls: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
    storedAudioPreference: Int?,
    audioStreamIndex: Int?,
    hasRegisteredTracks: MutableState<Boolean>,
    lastSelectedSubtitleIndex: MutableState<Int?>,
    currentSubtitleIndex: MutableState<Int?>,
    hasAppliedInitialSubtitlePreference: MutableState<Boolean>,
    currentAudioIndex: MutableState<Int?>,
    lastSelectedAudioIndex: MutableState<Int?>,
    resumePositionMs: Long,
    startNextEpisode: () -> Unit,
    nextEpisodeDetails: MutableState<JellyfinItem?>,
    autoplayCancelled: MutableState<Boolean>,
    isAutoPlayingNext: MutableState<Boolean>,
    progressReportingJob: MutableState<Job?>,
    onBack: () -> Unit
) {
    // Any exception during setup but cancellation is logged and swallowed; the player is then left
    // unprepared and playerInitialized stays false. A null mediaUrl returns silently with the same
    // result.
    try
    {
        // Get video headers for direct stream
        val headers = apiService.getVideoRequestHeaders()

        // Build exoplayer media source. Add auth headers so Exo's HTTP datasource authorizes itself for standard ExoPlayer playback.
        val httpDataSourceFactory =
            DefaultHttpDataSource.Factory().setUserAgent("Jellyfin Android TV")
                .setAllowCrossProtocolRedirects(true).setDefaultRequestProperties(headers.toMutableMap())
        // DefaultDataSource.Factory sends HTTP(S) reads to the header-carrying factory above and
        // reads local schemes such as file and content itself, so one factory serves both the
        // stream and local subtitle files; the same factory is also passed on to
        // JellyfinPlayerListener.
        val dataSourceFactory =
            DefaultDataSource.Factory(context, httpDataSourceFactory)

        // Always use DefaultMediaSourceFactory - it automatically detects format (HLS/DASH/Progressive)
        val url = mediaUrl.value ?: return
        val isHlsUrl = url.contains(".m3u8", ignoreCase = true)
        // Create MediaItem with subtitle configurations from Jellyfin
        val mediaItem =
            if (itemDetails.value == null) {
                // With no item details, no subtitle configuration is built at all, neither from
                // the server nor from downloaded files, and jellyfinSubtitleStreams keeps whatever
                // value it had before.
                Log.d("JellyfinPlayer", "No item details - creating MediaItem without subtitles")
                MediaItem.fromUri(Uri.parse(url))
            } else {
                // Any exception thrown inside this block, including one from the
                // downloaded-subtitle lookup, throws away the configurations built so far and
                // falls back to a bare MediaItem in the catch below; jellyfinSubtitleStreams may
                // already have been updated by then.
                try {
                    val currentItem = itemDetails.value
                    // Only the first media source of the item is consulted; when it or its id is
                    // missing, the item id is used instead, so mediaSourceId is never null from
                    // here on.
                    val mediaSourceId = currentItem?.mediaSources?.firstOrNull()?.id ?: item.id

                    // Check for Jellyfin subtitle streams
                    val subtitleStreams =
                        currentItem?.mediaSources?.firstOrNull()?.mediaStreams
                            ?.filter { it.type == "Subtitle" && it.index != null } ?: emptyList()

                    Log.d(
                        "JellyfinPlayer",
                        "Found ${subtitleStreams.size} subtitle stream(s) from Jellyfin"
                    )

                    // Store subtitle metadata
                    jellyfinSubtitleStreams.value = subtitleStreams

                    // Clear subtitle mapping for new session
                    com.cyteria.elefin.player.SubtitleMapper.reset()

                    // Create subtitle configurations
                    val jellyfinSubtitles = subtitleStreams.mapNotNull { stream ->
                        val subtitleIndex = stream.index ?: return@mapNotNull null

                        // Each stream is built under its own try, so a failure for one stream logs
                        // a warning and drops only that configuration through mapNotNull, while
                        // the others are kept.
                        try {
                            val subtitleUrl = apiService.buildJellyfinSubtitleUrl(
                                itemId = item.id,
                                mediaSourceId = mediaSourceId,
                                subtitleStreamIndex = subtitleIndex,
                                isExternal = stream.isExternal == true,
                                codec = stream.codec,
                                subtitlePath = stream.path
                            )

                            // title falls back to the language when displayTitle is null and is
                            // used only in the log line below.
                            val title = stream.displayTitle ?: stream.language
                            val codec = stream.codec
                            Log.d(
                                "JellyfinPlayer",
                                "Adding subtitle $subtitleIndex: $title ($codec) - IsExternal=${stream.isExternal}"
                            )

                            // Build the subtitle configuration through SubtitleMapper
                            com.cyteria.elefin.player.SubtitleMapper.buildSubtitleConfiguration(
                                context = context,
                                apiService = apiService,
                                itemId = item.id,
                                mediaSourceId = mediaSourceId ?: item.id,
                                subtitleStream = stream,
                                originalSubtitleIndex = subtitleIndex
                            )
                        } catch (e: Exception) {
                            Log.w(
                                "JellyfinPlayer",
                                "Failed to create subtitle config for index $subtitleIndex: ${e.message}"
                            )
                            null
                        }
                    }

                    Log.d(
                        "JellyfinPlayer",
                        "Successfully created ${jellyfinSubtitles.size} Jellyfin subtitle configuration(s)"
                    )
                    // idx is the position in jellyfinSubtitles after failed streams were removed,
                    // not the server's stream index; for example, if stream 3 fails among streams
                    // 2, 3 and 4, stream 4 is logged at [1].
                    jellyfinSubtitles.forEachIndexed { idx, config ->
                        Log.d("JellyfinPlayer", "  [$idx] ${config.uri}")
                        Log.d(
                            "JellyfinPlayer",
                            "       Lang: ${config.language}, MIME: ${config.mimeType}, Label: ${config.label}"
                        )
                    }

                    // Add downloaded subtitles from OpenSubtitles
                    val downloadedSubtitles = com.cyteria.elefin.subtitles.OpenSubtitlesApi
                        .getDownloadedSubtitles(context, item.id)

                    // Downloaded subtitles are looked up by item id and converted with the same
                    // per-entry guard, so a failing file is logged and skipped without affecting
                    // the rest.
                    val localSubtitleConfigs = downloadedSubtitles.mapNotNull { downloaded ->
                        try {
                            Log.d(
                                "JellyfinPlayer",
                                "📁 Adding downloaded subtitle: ${downloaded.fileName}"
                            )
                            // The label is the display name of the stored language with "
                            // (Downloaded)" appended, so these entries can be told apart by label
                            // from server subtitles in the same language.
                            com.cyteria.elefin.player.SubtitleMapper.buildLocalSubtitleConfiguration(
                                filePath = downloaded.filePath,
                                language = downloaded.language,
                                displayName = com.cyteria.elefin.subtitles.SubtitleLanguages.getDisplayName(
                                    downloaded.language
                                ) + " (Downloaded)"
                            )
                        } catch (e: Exception) {
                            Log.w(
                                "JellyfinPlayer",
                                "Failed to add downloaded subtitle ${downloaded.fileName}: ${e.message}"
                            )
                            null
                        }
                    }

                    if (localSubtitleConfigs.isNotEmpty()) {
                        Log.d(
                            "JellyfinPlayer",
                            "✅ Added ${localSubtitleConfigs.size} downloaded subtitle(s) from OpenSubtitles"
                        )
                    }

                    // Combine Jellyfin + Downloaded subtitles
                    val allSubtitles = jellyfinSubtitles + localSubtitleConfigs

                    Log.d(
                        "JellyfinPlayer",
                        "Total subtitle configurations: ${allSubtitles.size} (${jellyfinSubtitles.size} Jellyfin + ${localSubtitleConfigs.size} downloaded)"
                    )

                    // Server configurations come first and downloaded ones after them; if both
                    // lists are empty, a plain MediaItem from the URL is used, the same as when
                    // item details are missing.
                    if (allSubtitles.isNotEmpty()) {
                        val mediaItemWithSubs = MediaItem.Builder()
                            .setUri(Uri.parse(url))
                            .setSubtitleConfigurations(allSubtitles)
                            .build()
                        Log.d(
                            "JellyfinPlayer",
                            "✅ MediaItem created with ${allSubtitles.size} subtitle configuration(s)"
                        )
                        mediaItemWithSubs
                    } else {
                        Log.d(
                            "JellyfinPlayer",
                            "No valid subtitle configurations - creating MediaItem without subtitles"
                        )
                        MediaItem.fromUri(Uri.parse(url))
                    }
                } catch (e: Exception) {
                    Log.e("JellyfinPlayer", "❌ Error creating MediaItem with subtitles: ${e.message}", e)
                    Log.e("JellyfinPlayer", "   Playing video without subtitles")
                    MediaItem.fromUri(Uri.parse(url))
                }
            }

        // Use DefaultMediaSourceFactory explicitly with DefaultDataSource
        val mediaSource = DefaultMediaSourceFactory(dataSourceFactory)
            .createMediaSource(mediaItem)

        Log.d("JellyfinPlayer", "Created MediaSource using DefaultMediaSourceFactory")
        // setMediaSource replaces any media the player already held; nothing loads until prepare()
        // is called further down.
        player.setMediaSource(mediaSource)

        // Store media source
        currentMediaSource.value = mediaSource

        // Add listeners
        player.addListener(JellyfinPlayerListener(
            glSurfaceViewRef, player, runtimeAV1Detected, autoTranscodeOnError, scope, fallbackToMpv, isMpvInstalled,
            launchMpvFallback, hasTriedTranscodeFallback, isUsingTranscodeFallback, settings, apiService, item,
            dataSourceFactory, itemDetails, hasTriedMpvFallback, showAV1Error, hasRetriedWithoutRange, mediaUrl,
            subtitleStreamIndex, headers, context, hasSeekedToResume, playerInitialized, hasRetriedWithHls, isPlaying,
            playerViewRef, storedAudioPreference, audioStreamIndex, jellyfinSubtitleStreams, hasRegisteredTracks,
            lastSelectedSubtitleIndex, currentSubtitleIndex, hasAppliedInitialSubtitlePreference, currentAudioIndex,
            lastSelectedAudioIndex, resumePositionMs, startNextEpisode, nextEpisodeDetails, autoplayCancelled,
            isAutoPlayingNext, progressReportingJob, onBack
        ))
        // This second listener is registered alongside JellyfinPlayerListener, so both receive
        // every state change and error, and what this one does on an error, such as the MPV
        // launch, happens in addition to the other's handling.
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // stateName is used only for the log; any value outside the four constants is
                // logged as UNKNOWN.
                val stateName = when (state) {
                    Player.STATE_IDLE -> "IDLE"
                    Player.STATE_BUFFERING -> "BUFFERING"
                    Player.STATE_READY -> "READY"
                    Player.STATE_ENDED -> "ENDED"
                    else -> "UNKNOWN"
                }
                Log.d("JellyfinPlayer", "State changed: $stateName")
                when (state) {
                    // READY sets isPlaying to true whether or not playWhenReady is set, and the
                    // player returns to READY after each rebuffer; BUFFERING and IDLE leave
                    // isPlaying unchanged.
                    Player.STATE_READY -> {
                        val currentTrackGroups = player.currentTracks
                        var selectedSubtitleTrack: String? = null
                        var subtitleTracksFound = 0
                        // Walks every track in every group, logging text and audio tracks and
                        // ignoring other types; subtitleTracksFound counts tracks, not groups, so
                        // two text groups of two tracks each give 4.
                        currentTrackGroups.groups
                            .forEachIndexed { groupIdx, trackGroup ->
                                for (i in 0 until trackGroup.length) {
                                    val format = trackGroup.getTrackFormat(i)
                                    val isSelected = trackGroup.isTrackSelected(i)
                                    if (trackGroup.type == androidx.media3.common.C.TRACK_TYPE_TEXT) {
                                        subtitleTracksFound++
                                        val lang = format.language ?: "und"
                                        val label =
                                            format.label ?: format.language ?: "Unknown"
                                        val mimeType = format.sampleMimeType ?: "unknown"
                                        val codecs = format.codecs ?: "unknown"
                                        val trackType = trackGroup.type
                                        val sources = format.id ?: "none"

                                        Log.d(
                                            "JellyfinPlayer",
                                            "[Track] Subtitle $subtitleTracksFound: lang='$lang', label='$label', selected=$isSelected, mime=$mimeType, codecs=$codecs, type=$trackType, id=$sources"
                                        )

                                        if (isSelected) {
                                            // If several text tracks are selected, the last one
                                            // seen wins; the value has the form "[group,track]",
                                            // for example "[1,2]" for the third track of the
                                            // second group.
                                            selectedSubtitleTrack = "[$groupIdx,$i]"
                                            Log.d(
                                                "JellyfinPlayer",
                                                "[OK] SUBTITLE TRACK SELECTED: [$groupIdx,$i] Language='$lang' Label='$label'"
                                            )
                                        }
                                    } else if (trackGroup.type == androidx.media3.common.C.TRACK_TYPE_AUDIO) {
                                        // Audio tracks are only logged; this listener never
                                        // changes the audio or subtitle selection.
                                        val lang = format.language ?: "und"
                                        val codec = format.sampleMimeType ?: "unknown"

                                        Log.d(
                                            "JellyfinPlayer",
                                            "[Track] Audio track: lang='$lang', codec=$codec, selected=$isSelected"
                                        )
                                    }
                                }
                            }

                        Log.d("JellyfinPlayer", "[Check] Total subtitle tracks available: $subtitleTracksFound")
                        Log.d(
                            "JellyfinPlayer",
                            "[Check] Currently selected subtitle: ${selectedSubtitleTrack ?: "NONE"}"
                        )

                        if (subtitleTracksFound == 0) {
                            Log.w("JellyfinPlayer", "[Warning] No subtitle tracks found in video!")
                        } else if (selectedSubtitleTrack == null) {
                            Log.i("JellyfinPlayer", "[Info] Subtitles available but none selected (subtitles OFF)")
                        }
                        isPlaying.value = true
                    }

                    Player.STATE_ENDED -> {
                        isPlaying.value = false
                    }
                }
            }

            override fun onPlayerError(error: androidx.media3.common.PlaybackException) {
                Log.e("JellyfinPlayer", "Player error: ${error.message}", error)
                Log.e("JellyfinPlayer", "Error code: ${error.errorCode}, Type: ${error.errorCodeName}")
                error.cause?.let { cause ->
                    Log.e("JellyfinPlayer", "Cause: ${cause.message}", cause)
                }

                // Check if it's an AV1 codec issue
                val cause = error.cause
                // The cause's message takes precedence over the error's own, and lowercasing makes
                // the matches below case-insensitive; with neither message present the string is
                // empty and only the CodecException check can match.
                val errorMsg = (cause?.message ?: error.message ?: "").lowercase()
                // The test is broad: any message containing "codec" or "decoder", or any
                // MediaCodec.CodecException cause, counts; for example, a cause message "Decoder
                // init failed" lowercases to "decoder init failed" and sets runtimeAV1Detected.
                val isAV1Error = errorMsg.contains("av1") || errorMsg.contains("av01") ||
                    errorMsg.contains("codec") || errorMsg.contains(
                    "hardware accelerated"
                ) ||
                    errorMsg.contains("decoder") || cause is MediaCodec.CodecException

                // runtimeAV1Detected is only ever set to true here and is never cleared by this
                // function.
                if (isAV1Error) {
                    runtimeAV1Detected.value = true
                    Log.w("JellyfinPlayer", "⚠️ AV1 codec error detected!")
                }

                // Try MPV fallback once if it is enabled and installed
                if (fallbackToMpv && isMpvInstalled && !hasTriedMpvFallback.value) {
                    Log.i("JellyfinPlayer", "🔄 ExoPlayer failed, launching MPV fallback...")
                    // The flag is set before MPV is launched, so MPV is tried at most once; any
                    // later error takes the else branch.
                    hasTriedMpvFallback.value = true

                    // Pause playback before launching MPV
                    player.pause()
                    isPlaying.value = false
                    launchMpvFallback()
                } else {
                    // Reached when the MPV fallback is off, MPV is not installed or the fallback
                    // was already tried; showAV1Error is raised for every such error, not only the
                    // codec-like ones matched above.
                    isPlaying.value = false
                    showAV1Error.value = true
                }
            }
        })

        // Both listeners are attached before prepare(), so state changes and errors raised during
        // preparation reach them.
        player.prepare()
        // With playWhenReady true, playback starts as soon as the player reaches READY, without a
        // separate play() call.
        player.playWhenReady = true
        // playerInitialized is set once prepare() has been called, not when READY is reached, so
        // it does not mean the media has loaded.
        playerInitialized.value = true

        Log.d("JellyfinPlayer", "Player initialized and started")

        // launch returns at once, so setup finishes without waiting for ProgressReportingTask,
        // which runs on the IO dispatcher with the resume position, the item, the API service, and
        // the detail and track-index states.
        scope.launch(Dispatchers.IO) {
            ProgressReportingTask(
                resumePositionMs,
                item,
                apiService,
                itemDetails,
                currentAudioIndex,
                currentSubtitleIndex)
        }
        // Focus goes to the player view only if one is already held in playerViewRef; when it is
        // null, nothing happens.
        playerViewRef.value?.requestFocus()

    } catch (e: CancellationException) {
        // Cancellation is rethrown so the caller's coroutine stops normally instead of being
        // logged as a setup failure; this catch must stay ahead of the general Exception catch,
        // which would otherwise swallow it.
        throw e
    } catch (e: Exception) {
        // The failure is only logged and the caller gets no other signal; listeners attached
        // before the failure stay registered on the player.
        Log.e("JellyfinPlayer", "Error initializing player", e)
    }
}
