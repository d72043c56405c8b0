/*
 * Reacts to ExoPlayer events for one item's playback screen, reading and writing Compose
 * MutableState values that it shares with that screen. A playback error leads to at most one
 * recovery from an if-chain: server transcoding, the launchMpvFallback callback or an AV1 error
 * flag. Separate checks can then start a retry without range requests or an MP4 transcode retry,
 * and a flag checked before launch guards each one. A track change drives AV1 detection and a
 * one-time mapping of ExoPlayer text groups to Jellyfin subtitle indexes through SubtitleMapper.
 * It also saves the user's subtitle and audio picks to AppSettings and applies the initial
 * preferences as track selection overrides. A state change makes the PlayerView visible, seeks
 * once to the resume position and, at the end, either starts the next episode or reports stop and
 * exits.
 */
package com.cyteria.elefin.screens

import android.content.Context
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.PlayerView
import androidx.media3.ui.R
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyfin.MediaStream
import com.cyteria.elefin.player.GLVideoSurfaceView
import com.cyteria.elefin.player.SubtitleMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Player event listener for Jellyfin player.
 */
class JellyfinPlayerListener(
    private val glSurfaceViewRef: MutableState<GLVideoSurfaceView?>,
    private val player: ExoPlayer,
    private val runtimeAV1Detected: MutableState<Boolean>,
    private val autoTranscodeOnError: Boolean,
    private val scope: CoroutineScope,
          private val fallbackToMpv: Boolean,
    private val isMpvInstalled: Boolean,
          private val launchMpvFallback: () -> Unit,
    private val hasTriedTranscodeFallback: MutableState<Boolean>,
    private val isUsingTranscodeFallback: MutableState<Boolean>,
    private val settings: AppSettings,
    private val apiService: JellyfinApiService,
    private val item: JellyfinItem,
    private val dataSourceFactory: DefaultDataSource.Factory,
    private val itemDetails: MutableState<JellyfinItem?>,
    private val hasTriedMpvFallback: MutableState<Boolean>,
    private val showAV1Error: MutableState<Boolean>,
    private val hasRetriedWithoutRange: MutableState<Boolean>,
    private val mediaUrl: MutableState<String?>,
    private val subtitleStreamIndex: Int?,
    private val headers: Map<String, String>,
    private val context: Context,
    private val hasSeekedToResume: MutableState<Boolean>,
    private val playerInitialized: MutableState<Boolean>,
    private val hasRetriedWithHls: MutableState<Boolean>,
    private val isPlaying: MutableState<Boolean>,
    private val playerViewRef: MutableState<PlayerView?>,
    private val storedAudioPreference: Int?,
    private val audioStreamIndex: Int?,
    private val jellyfinSubtitleStreams: MutableState<List<MediaStream>>,
    private val hasRegisteredTracks: MutableState<Boolean>,
    private val lastSelectedSubtitleIndex: MutableState<Int?>,
    private val currentSubtitleIndex: MutableState<Int?>,
    private val hasAppliedInitialSubtitlePreference: MutableState<Boolean>,
    private val currentAudioIndex: MutableState<Int?>,
    private val lastSelectedAudioIndex: MutableState<Int?>,
    private val resumePositionMs: Long,
    private val startNextEpisode: () -> Unit,
    private val nextEpisodeDetails: MutableState<JellyfinItem?>,
    private val autoplayCancelled: MutableState<Boolean>,
    private val isAutoPlayingNext: MutableState<Boolean>,
    private val progressReportingJob: MutableState<Job?>,
    private val onBack: () -> Unit) : Player.Listener {
    // Runs on each decoded size change. It forwards positive sizes to the GL surface, logs the
    // current video format, and warns only when a dimension is zero, adding an AV1 note if
    // onTracksChanged has already set runtimeAV1Detected.
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        android.util.Log.d("JellyfinPlayer", "📺 Video size changed: ${videoSize.width}x${videoSize.height}")

        // Force GL surface to update video size
        if (videoSize.width > 0 && videoSize.height > 0) {
            // Only a positive width and height reach the GL surface, so a zero-size report never
            // overwrites the size it holds; when the ref is still null the call is skipped.
            glSurfaceViewRef.value?.setVideoSize(videoSize.width, videoSize.height)
        }

        // Check if video format info is available
        val format = player.videoFormat
        // The codecs string is tried first, for example av01.0.05M.08, then the sample MIME type,
        // then the literal unknown when both are null.
        val codec = format?.codecs ?: format?.sampleMimeType ?: "unknown"
        android.util.Log.d("JellyfinPlayer", "📺 Video format: codec=$codec, mime=${format?.sampleMimeType}")

        // Returns when both dimensions are non-zero, so the warning below fires when either the
        // width or the height is 0, not only for a true 0x0 size.
        if (videoSize.width != 0 && videoSize.height != 0) {
            return
        }

        android.util.Log.w("JellyfinPlayer", "⚠️ Video size is 0x0 - video may not be rendering!")

        // Check if this is AV1
        if (runtimeAV1Detected.value) {
            // This line depends on onTracksChanged having already inspected the current tracks;
            // the flag is only set there and is never cleared in this listener.
            android.util.Log.e("JellyfinPlayer", "❌ CONFIRMED: AV1 + current surface = no video output")
            android.util.Log.e("JellyfinPlayer", "❌ Solution: Disable GL Enhancements in Settings")
        }
    }

    // Logging only, with no state change; when runtimeAV1Detected is set, the extra line records
    // that an AV1 stream produced its first frame.
    override fun onRenderedFirstFrame() {
        android.util.Log.d("JellyfinPlayer", "🎬 First video frame rendered!")

        // If we have runtime AV1 detection, confirm it's working
        if (runtimeAV1Detected.value) {
            android.util.Log.d("JellyfinPlayer", "✅ AV1 video is rendering successfully!")
        }
    }

    // Picks at most one action from the first if-chain, then separately checks for a subtitle
    // parse hint, an HTTP 416 retry and a parser-error MP4 transcode retry. Only the 416 retry
    // returns early. The others fall through, so a decoder error that started transcoding still
    // reaches the final else and is logged as unhandled. Every retry runs in a coroutine on Main,
    // so this callback returns before the new source is set up.
    @androidx.annotation.OptIn(UnstableApi::class)
    override fun onPlayerError(error: PlaybackException) {
        android.util.Log.e("JellyfinPlayer", "Player error: ${error.message}", error)
        android.util.Log.e("JellyfinPlayer", "Error type: ${error.errorCode}, Cause: ${error.cause?.javaClass?.simpleName}")

        // Enhanced detection for 10-bit AV1 YUV surface errors
        val causeMessage = error.cause?.message ?: ""
        // Both substrings must appear in the cause message; a null cause or null message becomes
        // the empty string, so the check is just false rather than throwing.
        val is10BitAV1SurfaceError = causeMessage.contains("High bit depth") &&
                causeMessage.contains("not supported with YUV surface")

        // Detect codec/decoding failures
        val isDecodingError = is10BitAV1SurfaceError ||
                error.errorCode == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED ||
                error.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED ||
                error.errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED

        // Transcoding takes priority over the MPV fallback when both are enabled. It is tried only
        // once, and not while a transcoded stream is already playing, so a decode failure in the
        // transcoded stream moves on to the next branch instead of starting another transcode.
        if (isDecodingError && autoTranscodeOnError && !hasTriedTranscodeFallback.value && !isUsingTranscodeFallback.value) {
            android.util.Log.w("JellyfinPlayer", "")
            android.util.Log.w("JellyfinPlayer", "🔄🔄🔄 AUTO-TRANSCODE FALLBACK TRIGGERED 🔄🔄🔄")
            android.util.Log.w("JellyfinPlayer", "")
            android.util.Log.w("JellyfinPlayer", "⚠️ Direct play failed - attempting server-side transcoding...")
            android.util.Log.w("JellyfinPlayer", "   Error: ${error.message}")
            android.util.Log.w("JellyfinPlayer", "")

            // Set synchronously before the coroutine starts, so a second error delivered before
            // switchToTranscoding runs cannot launch a second transcode attempt.
            hasTriedTranscodeFallback.value = true
            // The fallback runs on Main because ExoPlayer calls must stay on the player's
            // application thread.
            scope.launch(Dispatchers.Main) {
                // switchToTranscoding also receives the MPV settings, hasTriedMpvFallback and
                // showAV1Error, so it reads and updates the same shared state that the branches
                // below use.
                switchToTranscoding(
                    player = player,
                    settings = settings,
                    apiService = apiService,
                    item = item,
                    dataSourceFactory = dataSourceFactory,
                    scope = scope,
                    fallbackToMpv = fallbackToMpv,
                    isMpvInstalled = isMpvInstalled,
                    launchMpvFallback = launchMpvFallback,
                    itemDetails = itemDetails,
                    isUsingTranscodeFallback = isUsingTranscodeFallback,
                    hasTriedMpvFallback = hasTriedMpvFallback,
                    showAV1Error = showAV1Error
                )
            }
        } else if (isDecodingError && fallbackToMpv && isMpvInstalled && !hasTriedMpvFallback.value) {
            // Reached only when transcoding is disabled, already tried or already in use. Because
            // hasTriedMpvFallback is set before launchMpvFallback runs, a repeat of the error
            // skips this branch and falls to the 10-bit or decoder branches instead.
            android.util.Log.w("JellyfinPlayer", "")
            android.util.Log.w("JellyfinPlayer", "🎬🎬🎬 MPV FALLBACK TRIGGERED 🎬🎬🎬")
            android.util.Log.w("JellyfinPlayer", "")
            android.util.Log.w("JellyfinPlayer", "⚠️ ExoPlayer failed and transcoding is disabled")
            android.util.Log.w("JellyfinPlayer", "⚠️ Launching MPV player as fallback...")
            android.util.Log.w("JellyfinPlayer", "")

            hasTriedMpvFallback.value = true
            launchMpvFallback()
        } else if (is10BitAV1SurfaceError) {
            // This is 10-bit AV1 trying to output to standard surface
            android.util.Log.e("JellyfinPlayer", "")
            // Reached for a 10-bit surface error only when neither fallback above could run; the
            // only state change is setting showAV1Error to true, and the log lines are
            // diagnostics.
            android.util.Log.e("JellyfinPlayer", "❌❌❌ 10-BIT AV1 DECODING ERROR ❌❌❌")
            android.util.Log.e("JellyfinPlayer", "")
            android.util.Log.e("JellyfinPlayer", "⚠️ libgav1 cannot output 10-bit video to standard surface")
            android.util.Log.e("JellyfinPlayer", "⚠️ This is a known limitation of the AV1 software decoder")
            android.util.Log.e("JellyfinPlayer", "")
            android.util.Log.e("JellyfinPlayer", "✅ SOLUTIONS:")
            android.util.Log.e("JellyfinPlayer", "   1. Enable MPV Player: Settings → Playback → Use MPV Player")
            android.util.Log.e("JellyfinPlayer", "      MPV uses dav1d which handles 10-bit AV1 natively")
            android.util.Log.e("JellyfinPlayer", "   2. Server Transcoding: Configure Jellyfin to transcode AV1")
            android.util.Log.e("JellyfinPlayer", "      Dashboard → Playback → Transcoding → AV1 → H.264/H.265")
            android.util.Log.e("JellyfinPlayer", "")

            // Show user-friendly error
            showAV1Error.value = true
        } else if (error.errorCode == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED ||
            error.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED) {
            // Covers decoder-init and decoding failures that took no fallback.
            // DECODING_FORMAT_UNSUPPORTED is not listed here, so without a fallback that code
            // passes this chain with no action. The AV1 error flag is raised only when runtime
            // detection has already marked the stream as AV1.
            android.util.Log.e("JellyfinPlayer", "❌ VIDEO DECODER ERROR: Device may not support this video codec!")
            android.util.Log.e("JellyfinPlayer", "   Consider enabling server-side transcoding for this content")

            // Show specific AV1 error if detected at runtime
            if (runtimeAV1Detected.value) {
                android.util.Log.e("JellyfinPlayer", "❌ AV1 DECODER FAILURE!")
                android.util.Log.e("JellyfinPlayer", "   Enable MPV Player or configure Jellyfin to transcode AV1 → H.264/H.265")
                showAV1Error.value = true
            }
        }

        // Check for subtitle-related errors
        if (error.cause is androidx.media3.common.ParserException ||
            error.message?.contains("subtitle", ignoreCase = true) == true) {
            // Diagnostic only; a ParserException cause also makes the MP4 transcode retry below
            // eligible, so the same error can be logged here and then retried.
            android.util.Log.e("JellyfinPlayer", "❌ SUBTITLE LOAD ERROR: This might be why external subtitles aren't appearing!")
            android.util.Log.e("JellyfinPlayer", "   Error details: ${error.cause?.message ?: "Unknown"}")
        }

        // Retry without range requests if we get HTTP 416 error
        if (error.cause is androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException) {
            // The cast repeats the type test on the line above; responseCode is the HTTP status of
            // the response that the data source rejected.
            val responseCode = (error.cause as androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException).responseCode
            // A 416 status means the server refused the requested byte range. The retry needs a
            // current mediaUrl and is skipped once hasRetriedWithoutRange is true; that flag is
            // passed to retryWithoutRange and is not set in this listener.
            if (responseCode == 416 && !hasRetriedWithoutRange.value && mediaUrl.value != null) {
                android.util.Log.w("JellyfinPlayer", "HTTP 416 error detected. Retrying without range requests...")
                scope.launch(Dispatchers.Main) {
                    // retryWithoutRange returns a function value, and the trailing invoke() runs
                    // it at once inside the Main coroutine.
                    retryWithoutRange(
                        player = player,
                        subtitleStreamIndex = subtitleStreamIndex,
                        item = item,
                        apiService = apiService,
                        scope = scope,
                        headers = headers,
                        context = context,
                        itemDetails = itemDetails,
                        mediaUrl = mediaUrl,
                        hasRetriedWithoutRange = hasRetriedWithoutRange,
                        hasSeekedToResume = hasSeekedToResume,
                        playerInitialized = playerInitialized,
                    ).invoke()
                }
                // Ends onPlayerError for this error, so the parser retry and the unhandled log
                // below are skipped.
                return
            }
        }

        // Fallback or retry as MP4 transcode if parse error occurs
        if (error.cause is androidx.media3.common.ParserException && !hasRetriedWithHls.value && mediaUrl.value != null && itemDetails.value != null) {
            // Needs both a media URL and loaded item details. retryAsMp4Transcode receives
            // hasRetriedWithHls, and the check above stops another launch once that flag is true.
            android.util.Log.w("JellyfinPlayer", "Parser error detected (malformed file). Falling back to MP4 transcoding...")
            scope.launch(Dispatchers.Main) {
                // Like the 416 path, the helper returns a function that invoke() runs immediately
                // on the Main coroutine.
                retryAsMp4Transcode(
                    player = player,
                    item = item,
                    apiService = apiService,
                    context = context,
                    subtitleStreamIndex = subtitleStreamIndex,
                    scope = scope,
                    itemDetails = itemDetails,
                    hasRetriedWithHls = hasRetriedWithHls,
                    hasSeekedToResume = hasSeekedToResume,
                    playerInitialized = playerInitialized,
                    mediaUrl = mediaUrl
                ).invoke()
            }
        } else {
            // This else pairs only with the parser check. Every error that does not take the MP4
            // retry is logged here, including errors already handed to transcoding or the MPV
            // fallback above.
            android.util.Log.e("JellyfinPlayer", "Unhandled player error", error)
        }
    }

    // Copies ExoPlayer's playing flag into shared Compose state, so any UI that reads isPlaying
    // recomposes on pause, stalls and the end of media.
    override fun onIsPlayingChanged(isPlayingNow: Boolean) {
        isPlaying.value = isPlayingNow
    }

    // May run many times per item, including after track selection changes that this method makes,
    // so each step guards itself with a flag or compares against the last saved index. Its steps
    // run in this order: AV1 detection, one-time subtitle registration, detection of a user
    // subtitle pick or clear, subtitle button visibility, the initial subtitle preference,
    // detection of a user audio pick, and finally applying the audio preference, which may return
    // early.
    @androidx.annotation.OptIn(UnstableApi::class)
    override fun onTracksChanged(tracks: androidx.media3.common.Tracks) {
        // Check if this is AV1 from runtime format inspection
        // Check video track codec for AV1
        val videoTrackGroup = tracks.groups.firstOrNull {
            it.type == C.TRACK_TYPE_VIDEO && it.isSupported
        }
        // Check video track codec - support both video/av01 (libgav1) and hardware decoder codecs
        if (videoTrackGroup != null && videoTrackGroup.length > 0) {
            // Only the first supported video group is inspected, and only its first format; an
            // unsupported video group is never examined here.
            val format = videoTrackGroup.mediaTrackGroup.getFormat(0)
            val mimeType = format.sampleMimeType ?: ""
            val codecs = format.codecs ?: ""
            android.util.Log.d("JellyfinPlayer", "🔍 Runtime codec detection: mime=$mimeType, codecs=$codecs")

            // Check for AV1 in multiple ways
            // mimeType might be: video/av01, video/av1
            // codecs contains actual codec string: "av01.0.05M.08" for AV1
            val isAV1 = mimeType.contains("av01", ignoreCase = true) ||
                    mimeType.contains("av1", ignoreCase = true) ||
                    codecs.contains("av01", ignoreCase = true) ||
                    codecs.contains("av1", ignoreCase = true)

            // Once set, runtimeAV1Detected stays true in this listener; a later non-AV1 track list
            // only logs and does not clear it.
            @Suppress("KotlinConstantConditions", "LiftReturnOrAssignment")
            if (!isAV1) {
                android.util.Log.d("JellyfinPlayer", "✅ Non-AV1 codec detected: $mimeType")
            } else {
                val colorInfo = format.colorInfo
                // The bit depth is shown as 8 when colorInfo is null; the bit depth appears only
                // in the logs and does not affect the flag.
                android.util.Log.e("JellyfinPlayer", "⚠️ RUNTIME AV1 DETECTED! mime=$mimeType, codecs=$codecs, bitDepth=${colorInfo?.lumaBitdepth ?: 8}")
                android.util.Log.e("JellyfinPlayer", "   ColorInfo: $colorInfo")
                android.util.Log.e("JellyfinPlayer", "")
                android.util.Log.e("JellyfinPlayer", "⚠️ AV1 DETECTED - May require special handling")
                android.util.Log.e("JellyfinPlayer", "⚠️ If video shows black screen, it's likely 10-bit AV1")
                android.util.Log.e("JellyfinPlayer", "⚠️ libgav1 cannot output 10-bit to standard SurfaceView")
                android.util.Log.e("JellyfinPlayer", "")
                android.util.Log.e("JellyfinPlayer", "✅ SOLUTIONS:")
                android.util.Log.e("JellyfinPlayer", "   1. Enable MPV Player in Settings → Playback → Use MPV Player")
                android.util.Log.e("JellyfinPlayer", "      MPV handles 10-bit AV1 natively via dav1d")
                android.util.Log.e("JellyfinPlayer", "   2. Configure Jellyfin server to transcode AV1 → H.264/H.265")
                android.util.Log.e("JellyfinPlayer", "      Dashboard → Playback → Transcoding")
                android.util.Log.e("JellyfinPlayer", "")
                // onVideoSizeChanged, onRenderedFirstFrame and the decoder-error branch of
                // onPlayerError read this flag.
                runtimeAV1Detected.value = true
            }
        }

        android.util.Log.d("JellyfinPlayer", "Tracks changed: ${tracks.groups.size} track groups")
        tracks.groups.forEach { group ->
            android.util.Log.d("JellyfinPlayer", "Track group: type=${group.type}, supported=${group.isSupported}, trackCount=${group.mediaTrackGroup.length}, selected=${group.isSelected}")
        }

        // Only register tracks ONCE on initial load
        // After that, ONLY handle user selections
        val currentTextTracks = tracks.groups.filter { group ->
            group.type == C.TRACK_TYPE_TEXT && group.isSupported &&
                    group.mediaTrackGroup.getFormat(0).let { format ->
                        // Exclude embedded tracks (CEA-608/708)
                        format.sampleMimeType != "application/cea-608" &&
                                format.sampleMimeType != "application/cea-708"
                    }
        }

        // The filtered list holds supported text groups except CEA-608 and CEA-708 captions,
        // judged by each group's first format; registration, selection detection, button
        // visibility and the initial preference all use this list.
        android.util.Log.d("JellyfinPlayer", "Found ${currentTextTracks.size} supported text track groups")
        android.util.Log.d("JellyfinPlayer", "Jellyfin subtitle streams available for matching: ${jellyfinSubtitleStreams.value.size}")

        // Registration runs once, on the first callback that has any supported text group.
        // hasRegisteredTracks is set before matching, so groups that find no match, or an empty
        // Jellyfin list at that moment, are not retried on later callbacks.
        if (!hasRegisteredTracks.value && currentTextTracks.isNotEmpty()) {
            // FIRST TIME ONLY: Register tracks once
            hasRegisteredTracks.value = true

            android.util.Log.d("JellyfinPlayer", "⭐ STARTING TRACK REGISTRATION PHASE (first time only)")
            android.util.Log.d("JellyfinPlayer", "   Text track groups to process: ${currentTextTracks.size}")
            android.util.Log.d("JellyfinPlayer", "   Jellyfin subtitle streams to match: ${jellyfinSubtitleStreams.value.size}")
            jellyfinSubtitleStreams.value.forEach { jfStream ->
                android.util.Log.d("JellyfinPlayer", "     JF Index=${jfStream.index}, Lang=${jfStream.language}, IsCC=${jfStream.isHearingImpaired}, IsForced=${jfStream.isForced}, IsExternal=${jfStream.isExternal}")
            }
            // filteredIndex is used only for logging. SubtitleMapper receives the group's position
            // in the unfiltered tracks.groups, which is the same index the initial-preference step
            // later passes to tracks.groups.getOrNull.
            currentTextTracks.forEachIndexed { filteredIndex, group ->
                // Find actual position in unfiltered tracks list
                val actualGroupIndex = tracks.groups.indexOf(group)
                val format = group.mediaTrackGroup.getFormat(0)
                android.util.Log.d("JellyfinPlayer", "  Registering ExoPlayer subtitle track group $filteredIndex (actual index=$actualGroupIndex):")
                android.util.Log.d("JellyfinPlayer", "    Language: '${format.language}', Label: '${format.label}'")
                android.util.Log.d("JellyfinPlayer", "    MIME: ${format.sampleMimeType}, ID: ${format.id}")
                android.util.Log.d("JellyfinPlayer", "    Selection flags: ${format.selectionFlags}, Role flags: ${format.roleFlags}")

                // The flags come only from the track label, and a null label is read as empty.
                // Example: the label "English (SDH)" gives cc=true, forced=false and
                // external=false, so an exact match needs a stream with isHearingImpaired true and
                // the other two not true.
                val label = format.label.orEmpty()
                val labelForced = label.contains("forced", ignoreCase = true)
                val labelCc = label.contains("cc", ignoreCase = true) || label.contains("sdh", ignoreCase = true) || label.contains("hearing impaired", ignoreCase = true)
                val labelExternal = label.contains("external", ignoreCase = true)

                android.util.Log.d("JellyfinPlayer", "    Detected flags: forced=$labelForced, cc=$labelCc, external=$labelExternal")

                // Build candidate list once
                val candidates = jellyfinSubtitleStreams.value

                // A candidate's language must agree with the track's by exact string, by the first
                // two characters or through normalizeLanguageCode. For example, "eng" and "en"
                // agree because take(2) gives "en" for both, and two null languages also agree.
                // The exact pass also requires the forced, hearing-impaired and external values to
                // equal the label flags, with null counted as false. The first candidate in list
                // order wins.
                android.util.Log.d("JellyfinPlayer", "    Attempting to match against ${candidates.size} Jellyfin stream(s)")

                // Try exact match first, then language-only fallback
                val exactMatch = candidates.firstOrNull { jfStream ->
                    // Match by language + metadata (NOT by index position)
                    (jfStream.language == format.language ||
                            jfStream.language?.take(2) == format.language?.take(2) ||
                            normalizeLanguageCode(jfStream.language) == normalizeLanguageCode(format.language)) &&
                            ((jfStream.isForced == true) == labelForced) &&
                            ((jfStream.isHearingImpaired == true) == labelCc) &&
                            ((jfStream.isExternal == true) == labelExternal)
                }
                if (exactMatch != null) {
                    android.util.Log.d("JellyfinPlayer", "      Exact match: JF index=${exactMatch.index} (${exactMatch.language}/${exactMatch.displayTitle})")
                }
                // Without an exact match, the first stream with an agreeing language is used
                // regardless of flags, so two groups in the same language can map to the same
                // Jellyfin stream.
                val jellyfinStream = exactMatch ?: run {
                    val langMatch = candidates.firstOrNull {
                        it.language == format.language ||
                                it.language?.take(2) == format.language?.take(2) ||
                                normalizeLanguageCode(it.language) == normalizeLanguageCode(format.language)
                    }
                    if (langMatch != null) {
                        android.util.Log.d("JellyfinPlayer", "      Language-only match: JF index=${langMatch.index} (${langMatch.language}/${langMatch.displayTitle})")
                    }
                    langMatch
                }

                // A stream without an index cannot be stored. exoTrackIndex is always 0 because
                // only each group's first format is compared.
                if (jellyfinStream != null && jellyfinStream.index != null) {
                    // Store the mapping - use ACTUAL group index for proper lookup
                    SubtitleMapper.registerExoPlayerTrack(
                        format = format,
                        exoGroupIndex = actualGroupIndex,  // ← Use actual index
                        exoTrackIndex = 0,
                        jellyfinIndex = jellyfinStream.index,
                        jellyfinStream = jellyfinStream
                    )

                    android.util.Log.d("JellyfinPlayer", "    ✅ Registered: Filtered=$filteredIndex, Actual=$actualGroupIndex → JF index=${jellyfinStream.index}")
                } else {
                    android.util.Log.w("JellyfinPlayer", "    ⚠️ Could NOT match to Jellyfin subtitle (CEA-608/internal?)")
                }
            }
            android.util.Log.d("JellyfinPlayer", "⭐ TRACK REGISTRATION COMPLETE")
        } else {
            // This else also runs when no supported text group exists yet, not only after
            // registration has happened.
            android.util.Log.d("JellyfinPlayer", "⚠️ Skipping track re-registration (already registered)")
        }

        // Check for user selection
        // CRITICAL: Use currentTextTracks (filtered) to match what SubtitleMapper registered!
        val textTrackGroups = currentTextTracks
        // selectedGroupIndex is a position in the filtered list; it is converted to the unfiltered
        // position before the lookup because registration stored unfiltered positions.
        val selectedGroupIndex = textTrackGroups.indexOfFirst { it.isSelected }
        if (selectedGroupIndex >= 0) {
            // A subtitle track is selected
            val selectedGroup = textTrackGroups[selectedGroupIndex]

            // Find actual position in unfiltered tracks list
            val actualGroupIndex = tracks.groups.indexOf(selectedGroup)

            // Find which Jellyfin index this corresponds to using the composite key
            val format = selectedGroup.mediaTrackGroup.getFormat(0)

            // Use composite key resolution instead of index mapping
            // Note: selectedGroup.length is usually 1, so trackIndex is 0
            val trackIndex = 0
            // The pair's first value is the Jellyfin index or null, taken from SubtitleMapper's
            // registrations. A null index leads to the warning branch below with no state change.
            val (selectedJellyfinIndex, selectedSubtitle) =
                SubtitleMapper.resolveJellyfinIndexFromFormat(format, actualGroupIndex, trackIndex)

            android.util.Log.d("JellyfinPlayer", "Subtitle selected via ExoPlayer controller:")
            android.util.Log.d("JellyfinPlayer", "  Filtered=$selectedGroupIndex, Actual=$actualGroupIndex, Track=$trackIndex")
            android.util.Log.d("JellyfinPlayer", "  Format.id = '${format.id}' (ExoPlayer internal)")
            android.util.Log.d("JellyfinPlayer", "  Language = ${format.language}, MIME = ${format.sampleMimeType}")

            if (selectedJellyfinIndex != null) {
                android.util.Log.d("JellyfinPlayer", "🔥 Composite key resolved: Jellyfin index=$selectedJellyfinIndex")
                android.util.Log.d("JellyfinPlayer", "   Metadata: ${selectedSubtitle?.displayTitle ?: selectedSubtitle?.language}, IsExternal=${selectedSubtitle?.isExternal}, IsForced=${selectedSubtitle?.isForced}")

                // The comparison keeps the same pick from being written to settings again on every
                // later tracks callback; the preference is stored per item under item.id.
                if (lastSelectedSubtitleIndex.value != selectedJellyfinIndex) {
                    lastSelectedSubtitleIndex.value = selectedJellyfinIndex
                    currentSubtitleIndex.value = selectedJellyfinIndex

                    // Save to persistent settings
                    val itemId = item.id
                    settings.setSubtitlePreference(itemId, selectedJellyfinIndex)
                    android.util.Log.d("JellyfinPlayer", "💾 Saved subtitle preference: $selectedJellyfinIndex (COMPOSITE KEY - 100% RELIABLE)")
                }
            } else {
                // This is a CEA-608 track, embedded metadata, or ExoPlayer auto-generated
                // We cannot map this to a Jellyfin subtitle, so don't save anything
                android.util.Log.w("JellyfinPlayer", "⚠️ Composite key resolution failed")
                android.util.Log.w("JellyfinPlayer", "   This is likely: CEA-608, embedded metadata, or ExoPlayer auto-generated track")
                android.util.Log.w("JellyfinPlayer", "   Not saving preference (doesn't map to Jellyfin subtitle)")
                // Do NOT update lastSelectedSubtitleIndex or currentSubtitleIndex
            }
        } else if (lastSelectedSubtitleIndex.value != null || textTrackGroups.isNotEmpty()) {
            // Deselection or no selection - clear override to respect user's choice
            if (lastSelectedSubtitleIndex.value != null) {
                // The enclosing branch runs when no filtered group is selected and either an
                // earlier selection exists or text groups exist. Only an earlier selection is
                // cleared, and null is then stored as the item's subtitle preference.
                android.util.Log.d("JellyfinPlayer", "Subtitle deselected via ExoPlayer controller")
                lastSelectedSubtitleIndex.value = null
                currentSubtitleIndex.value = null

                // Save to persistent settings
                val itemId = item.id
                settings.setSubtitlePreference(itemId, null)
            }

            // Clear track selection override when no subtitle is selected
            // This ensures ExoPlayer respects the "None" selection and doesn't auto-apply tracks
            try {
                // Text overrides are cleared on every callback that reaches this branch, not only
                // at the moment of deselection. The initial-preference step runs later in the same
                // callback, so any override it adds survives this call. A failure is logged and
                // not rethrown.
                val currentParams = player.trackSelectionParameters
                val newParams = currentParams.buildUpon()
                    .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                    .build()
                player.trackSelectionParameters = newParams
                android.util.Log.d("JellyfinPlayer", "✅ Cleared subtitle overrides (user selected None)")
            } catch (e: Exception) {
                android.util.Log.w("JellyfinPlayer", "Error clearing subtitle overrides: ${e.message}", e)
            }
        }

        // Update subtitle button visibility
        playerViewRef.value?.let { playerView ->
            playerView.post {
                // Posted to the view's message queue, so it runs after this callback returns. It
                // uses the captured filtered list, so media whose only text tracks are CEA
                // captions hides the button.
                playerView.setShowSubtitleButton(currentTextTracks.isNotEmpty())

                // R here is the media3 UI resource class imported above, so these are the IDs of
                // its default control layout; either lookup can return null, and both results are
                // null-checked.
                val controller = playerView.findViewById<PlayerControlView>(R.id.exo_controller)
                if (controller != null) {
                    // Force controller to re-layout
                    controller.invalidate()

                    val subtitleButton = controller.findViewById<View>(R.id.exo_subtitle)
                    subtitleButton?.visibility = if (currentTextTracks.isNotEmpty()) View.VISIBLE else View.GONE

                    android.util.Log.d("JellyfinPlayer", "Controller invalidated to refresh subtitle button visibility. Text tracks: ${currentTextTracks.size}, Subtitle button visible: ${subtitleButton?.visibility == View.VISIBLE}")
                }
            }
        }

        // Apply initial subtitle preference using SubtitleMapper
        if (subtitleStreamIndex != null && itemDetails.value != null && textTrackGroups.isNotEmpty() && !hasAppliedInitialSubtitlePreference.value) {
            // Requires a preference, loaded item details and at least one text group. The flag is
            // set before the attempt, so the preference is tried at most once, even when
            // SubtitleMapper has no entry or the lookup throws. Registration has already run
            // earlier in the same callback.
            hasAppliedInitialSubtitlePreference.value = true

            try {
                android.util.Log.d("JellyfinPlayer", "⭐ Applying initial subtitle preference: Jellyfin index=$subtitleStreamIndex")

                // Use SubtitleMapper to find the ExoPlayer track for this Jellyfin index
                val trackInfo = SubtitleMapper.getExoPlayerTrackInfo(subtitleStreamIndex)

                if (trackInfo != null) {
                    // The pair holds the unfiltered group index and the track index within that
                    // group, as stored at registration; getOrNull returns null rather than
                    // throwing when the current group list is shorter.
                    val (exoGroupIndex, exoTrackIndex) = trackInfo
                    android.util.Log.d("JellyfinPlayer", "  SubtitleMapper found: ExoPlayer group=$exoGroupIndex, track=$exoTrackIndex")

                    // Get the actual track group from the tracks object
                    val trackGroup = tracks.groups.getOrNull(exoGroupIndex)

                    // The type check stops the override from targeting a non-text group when the
                    // stored index now points at one.
                    if (trackGroup != null && trackGroup.type == C.TRACK_TYPE_TEXT) {
                        // Apply the subtitle track selection override FORCEFULLY
                        val override = TrackSelectionOverride(
                            trackGroup.mediaTrackGroup,
                            exoTrackIndex
                        )
                        // addOverride replaces any override for this same track group and keeps
                        // the overrides of other groups.
                        val params = player.trackSelectionParameters.buildUpon()
                            .addOverride(override)
                            .build()
                        player.trackSelectionParameters = params

                        // Update tracking variables
                        currentSubtitleIndex.value = subtitleStreamIndex
                        // Setting both indexes to the preference means the selection check on the
                        // next callback sees no change for this track and does not save the
                        // setting again.
                        lastSelectedSubtitleIndex.value = subtitleStreamIndex

                        android.util.Log.d("JellyfinPlayer", "✅ Applied subtitle preference using SubtitleMapper!")
                        android.util.Log.d("JellyfinPlayer", "   Jellyfin index=$subtitleStreamIndex → ExoPlayer group=$exoGroupIndex")
                    } else {
                        android.util.Log.w("JellyfinPlayer", "⚠️ Track group not found or not a text track: actualGroupIndex=$exoGroupIndex")
                    }
                } else {
                    android.util.Log.w("JellyfinPlayer", "⚠️ SubtitleMapper could not find ExoPlayer track for Jellyfin index=$subtitleStreamIndex")
                    android.util.Log.w("JellyfinPlayer", "   This might happen if track registration hasn't completed yet")
                }
            } catch (e: Exception) {
                android.util.Log.w("JellyfinPlayer", "Error applying subtitle preference: ${e.message}", e)
            }
        } else if (subtitleStreamIndex == null && currentSubtitleIndex.value == null && textTrackGroups.isNotEmpty()) {
            // Clear any existing subtitle track selection to ensure "None" is truly respected
            // This prevents ExoPlayer from automatically applying subtitle tracks even when user selects "None"
            val hasNoneSelected = textTrackGroups.none { it.isSelected }
            // Covers an item opened with no subtitle preference and no current subtitle. If no
            // filtered text group is selected, clearOverrides runs once and removes overrides of
            // every track type, audio included; the audio step later in the same callback can add
            // its own override again.
            if (hasNoneSelected && !hasAppliedInitialSubtitlePreference.value) {
                hasAppliedInitialSubtitlePreference.value = true
                try {
                    val params = player.trackSelectionParameters.buildUpon()
                        .clearOverrides()
                        .build()
                    player.trackSelectionParameters = params
                    android.util.Log.d("JellyfinPlayer", "✅ Cleared subtitle track selection (None selected)")
                } catch (e: Exception) {
                    android.util.Log.w("JellyfinPlayer", "Error clearing subtitle track selection: ${e.message}", e)
                }
            }
        }

        // Detect audio track selection from controller
        val audioTrackGroups = tracks.groups.filter { group ->
            group.type == C.TRACK_TYPE_AUDIO
        }

        // The full audio list keeps unsupported groups. Detection of the user's pick uses only
        // supported groups, while preference matching searches all of them, so an unsupported
        // match can still be forced.
        val supportedAudioTracks = audioTrackGroups.filter { it.isSupported }
        android.util.Log.d("JellyfinPlayer", "Found ${audioTrackGroups.size} total audio track groups (${supportedAudioTracks.size} supported)")
        audioTrackGroups.forEachIndexed { index, group ->
            val format = group.mediaTrackGroup.getFormat(0)
            android.util.Log.d("JellyfinPlayer", "Audio track group $index: language=${format.language}, codec=${format.codecs}, supported=${group.isSupported}, selected=${group.isSelected}")
        }

        // Apply stored audio preference if available (takes precedence over provided audioStreamIndex)
        val audioIndexToApply = storedAudioPreference ?: audioStreamIndex
        // Also log current state to help debug
        android.util.Log.d("JellyfinPlayer", "Audio preference to apply: $audioIndexToApply (stored: $storedAudioPreference, provided: $audioStreamIndex, current: ${currentAudioIndex.value})")

        // Get Jellyfin audio streams for comparison
        val jellyfinAudioStreams = itemDetails.value?.mediaSources?.firstOrNull()?.mediaStreams
            ?.filter { it.type == "Audio" }
            ?.sortedBy { it.index }
            ?: emptyList()
        // audioIndexToApply takes the stored preference whenever it is non-null, otherwise
        // audioStreamIndex. The Jellyfin audio list comes from the first media source only, is
        // sorted by stream index, and stays empty until itemDetails loads.
        android.util.Log.d("JellyfinPlayer", "Jellyfin audio streams: ${jellyfinAudioStreams.map { "Index=${it.index}, Language=${it.language}, Codec=${it.codec}" }}")

        // Detect if user selected an audio track from controller
        val selectedAudioGroup = supportedAudioTracks.firstOrNull { it.isSelected }
        // A pick is read from the first selected supported group and matched to the first Jellyfin
        // audio stream whose language agrees, ignoring case, either exactly or by a two-letter
        // prefix in either direction. Example: ExoPlayer "en" and stream "eng" match because "eng"
        // starts with "en". If the selected format has no language, the prefix is empty, so the
        // first audio stream with any language matches.
        if (selectedAudioGroup != null && itemDetails.value != null) {
            val format = selectedAudioGroup.mediaTrackGroup.getFormat(0)
            val selectedLanguage = format.language
            // Find matching Jellyfin stream by language
            val matchedStream = itemDetails.value?.mediaSources?.firstOrNull()?.mediaStreams
                ?.filter { it.type == "Audio" }
                ?.firstOrNull { stream ->
                    // Match by language (exact or two-letter prefix)
                    stream.language?.let { streamLang ->
                        streamLang.equals(selectedLanguage, ignoreCase = true) ||
                        streamLang.startsWith(selectedLanguage?.take(2) ?: "", ignoreCase = true) ||
                        selectedLanguage?.startsWith(streamLang.take(2), ignoreCase = true) == true
                    } ?: false
                }

            // Saves only when the index changes, so a pick is written once rather than on every
            // later callback; it also moves currentAudioIndex, which the preference step below
            // compares against.
            if (matchedStream != null && matchedStream.index != null) {
                // Only save if different from what we last saved (to avoid loops)
                if (lastSelectedAudioIndex.value == null || matchedStream.index != lastSelectedAudioIndex.value) {
                    android.util.Log.d("JellyfinPlayer", "Audio track selected via ExoPlayer controller: index=${matchedStream.index}, language=${matchedStream.language}")
                    lastSelectedAudioIndex.value = matchedStream.index
                    currentAudioIndex.value = matchedStream.index

                    // Save to persistent settings
                    val itemId = item.id
                    settings.setAudioPreference(itemId, matchedStream.index)
                }
            }
        }

        // Apply stored audio preference if available and different from current
        if (audioIndexToApply != null && itemDetails.value != null && audioTrackGroups.isNotEmpty()) {
            // Check if we're already at the desired state (avoid re-applying same preference)
            val currentSelectedGroup = audioTrackGroups.firstOrNull { it.isSelected }
            // The selected group is taken from all audio groups, supported or not; when nothing is
            // selected, currentLanguage is null and the match below is false.
            val currentFormat = currentSelectedGroup?.mediaTrackGroup?.getFormat(0)
            val currentLanguage = currentFormat?.language

            // Check if current audio track already matches the preference
            val currentMatchesPreference = currentLanguage?.let { lang ->
                val targetStream = itemDetails.value?.mediaSources?.firstOrNull()?.mediaStreams
                    ?.firstOrNull { it.type == "Audio" && it.index == audioIndexToApply }
                // The target stream is found by index among the first media source's audio
                // streams, and its language is compared using the same two-way two-letter prefix
                // rule; a target without a language never matches.
                val targetLang = targetStream?.language
                targetLang != null && (targetLang.equals(lang, ignoreCase = true) ||
                targetLang.startsWith(lang.take(2), ignoreCase = true) ||
                lang.startsWith(targetLang.take(2), ignoreCase = true))
            } == true

            // Both the language check and currentAudioIndex must agree before skipping. The return
            // leaves onTracksChanged entirely, and nothing is skipped because this is its last
            // step.
            if (currentMatchesPreference && currentAudioIndex.value == audioIndexToApply) {
                android.util.Log.d("JellyfinPlayer", "Audio track already matches preference, no update needed")
                return
            }

            try {
                // jellyfinAudioStreams is the sorted list built above; an index that is missing
                // from it produces the warning at the end of this try.
                val jellyfinStream = jellyfinAudioStreams.firstOrNull { it.index == audioIndexToApply }

                if (jellyfinStream != null) {
                    val targetLanguage = jellyfinStream.language
                    val targetCodec = jellyfinStream.codec

                    android.util.Log.d("JellyfinPlayer", "Looking for ExoPlayer track matching Jellyfin audio stream index=$audioIndexToApply, language=$targetLanguage, codec=$targetCodec")

                    // Find matching ExoPlayer track group - try multiple matching strategies
                    var exoGroupIndex = -1
                    var exoTrackGroup: Tracks.Group? = null

                    // The loop keeps the first group whose language or codec matches, replaces it
                    // only with a later supported match, and stops at the first supported one.
                    // Example: with group 0 as unsupported "eng" and group 1 as supported "eng",
                    // it keeps group 0, then switches to group 1 and breaks. With no supported
                    // match, the first unsupported match stays.
                    for ((index, group) in audioTrackGroups.withIndex()) {
                        val format = group.mediaTrackGroup.getFormat(0)
                        val exoLanguage = format.language
                        val exoCodec = format.codecs

                        // Match by language or by codec
                        val languageMatch = jellyfinStream.language?.let { langLang ->
                            exoLanguage?.let { exoLang ->
                                langLang.equals(exoLang, ignoreCase = true) ||
                                langLang.startsWith(exoLang.take(2), ignoreCase = true) ||
                                exoLang.startsWith(langLang.take(2), ignoreCase = true)
                            }
                        } ?: false

                        // Compares Jellyfin's codec name with ExoPlayer's codecs string, ignoring
                        // case. A codec match alone is enough, so a group in another language with
                        // an equal codec string can be chosen; if either codec is null, only the
                        // language can match.
                        val codecMatch = jellyfinStream.codec?.let { streamCodec ->
                            exoCodec?.let { exoCodecValue ->
                                exoCodecValue.equals(streamCodec, ignoreCase = true)
                            }
                        } ?: false

                        if (languageMatch || codecMatch) {
                            // Prefer supported groups, but accept unsupported if nothing else matches
                            if (exoTrackGroup == null || (group.isSupported && !exoTrackGroup.isSupported)) {
                                exoGroupIndex = index
                                exoTrackGroup = group
                                android.util.Log.d("JellyfinPlayer", "Found matching track: group=$index, language=$exoLanguage, codec=$exoCodec, supported=${group.isSupported}")

                                // If we found a supported match, use it
                                if (group.isSupported) break
                            }
                        }
                    }

                    if (exoGroupIndex >= 0 && exoTrackGroup != null) {
                        try {
                            // Track 0 is used because only each group's first format was compared.
                            // Audio overrides are cleared first, so this becomes the only audio
                            // override.
                            val override = TrackSelectionOverride(
                                exoTrackGroup.mediaTrackGroup,
                                0  // index within the group
                            )

                            val params = player.trackSelectionParameters.buildUpon()
                                .clearOverridesOfType(C.TRACK_TYPE_AUDIO)  // Clear existing audio overrides
                                .addOverride(override)
                                .build()

                            player.trackSelectionParameters = params

                            val selectedFormat = exoTrackGroup.mediaTrackGroup.getFormat(0)

                            // Update tracking variables
                            currentAudioIndex.value = audioIndexToApply
                            // Moving both indexes to the target lets the early-return check on a
                            // later callback skip re-applying once the selected language agrees.
                            lastSelectedAudioIndex.value = audioIndexToApply

                            if (exoTrackGroup.isSupported) {
                                android.util.Log.d("JellyfinPlayer", "✅ Selected audio track: language=${selectedFormat.language}, codec=${selectedFormat.codecs ?: "null"}, Jellyfin index=$audioIndexToApply, ExoPlayer group=$exoGroupIndex")
                            } else {
                                android.util.Log.d("JellyfinPlayer", "⚠️ Attempted to force selection of unsupported audio track: language=${selectedFormat.language}, codec=${selectedFormat.codecs ?: "null"}, Jellyfin index=$audioIndexToApply, ExoPlayer group=$exoGroupIndex (may not work if codec truly unsupported)")
                            }
                        } catch (e: Exception) {
                            android.util.Log.w("JellyfinPlayer", "Error selecting audio track: ${e.message}", e)
                            // The exception is logged and not rethrown, so playback continues with
                            // whatever audio is currently selected; the extra line only explains
                            // the unsupported case.
                            if (!exoTrackGroup.isSupported) {
                                android.util.Log.w("JellyfinPlayer", "⚠️ Audio track index $audioIndexToApply is not supported by ExoPlayer (language=$targetLanguage, codec=$targetCodec) and cannot be forced")
                            }
                        }
                    } else {
                        android.util.Log.w("JellyfinPlayer", "⚠️ Could not find ExoPlayer track matching Jellyfin audio stream index=$audioIndexToApply (language=$targetLanguage, codec=$targetCodec)")
                        // Log all available ExoPlayer tracks for debugging
                        val availableTracks = audioTrackGroups.mapIndexed { idx, group ->
                            val fmt = group.mediaTrackGroup.getFormat(0)
                            "Group $idx: lang=${fmt.language}, codec=${fmt.codecs ?: "null"}, supported=${group.isSupported}"
                        }
                        android.util.Log.d("JellyfinPlayer", "Available ExoPlayer tracks: $availableTracks")
                    }
                } else {
                    android.util.Log.w("JellyfinPlayer", "Jellyfin audio stream index $audioIndexToApply not found")
                }
            } catch (e: Exception) {
                android.util.Log.w("JellyfinPlayer", "Error selecting audio track: ${e.message}", e)
            }
        } else {
            // Reached when there is no preference, item details are not loaded, or no audio groups
            // exist at all.
            android.util.Log.d("JellyfinPlayer", "No audio preference to apply (audioIndexToApply=$audioIndexToApply, itemDetails=${itemDetails.value != null}, audioTracks=${supportedAudioTracks.size})")
        }
    }

    // Only the buffering, ready and ended states are handled; idle and any other state do nothing.
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                android.util.Log.d("JellyfinPlayer", "Player buffering")
                // Ensure PlayerView is visible during buffering
                playerViewRef.value?.let { playerView ->
                    if (playerView.visibility != View.VISIBLE) {
                        // Buffering makes a PlayerView with any other visibility visible while
                        // data loads; alpha is left as it is here, unlike in the ready branch.
                        playerView.visibility = View.VISIBLE
                    }
                }
            }
            Player.STATE_READY -> {
                android.util.Log.d("JellyfinPlayer", "Player ready")

                // Ensure PlayerView is visible and ready to render
                playerViewRef.value?.let { playerView ->
                    // Force a visibility check
                    if (playerView.visibility != View.VISIBLE) {
                        playerView.visibility = View.VISIBLE
                        android.util.Log.d("JellyfinPlayer", "Made PlayerView visible")
                    }

                    // Ensure alpha is set correctly
                    if (playerView.alpha != 1.0f) {
                        // Both visibility and alpha are restored, because either one alone can
                        // keep the view from showing. The layout request and redraw are posted, so
                        // they run after this callback on the view's thread.
                        playerView.alpha = 1.0f
                    }

                    // Force layout update
                    playerView.post {
                        playerView.requestLayout()
                        playerView.invalidate()
                    }
                }

                // STATE_READY comes again after every seek and rebuffer, so the flag limits the
                // resume seek to one. It is set before seekTo because the seek itself goes back
                // through buffering to READY. The retry helpers in onPlayerError also receive this
                // flag.
                if (!hasSeekedToResume.value) {
                    hasSeekedToResume.value = true
                    // A position of zero or below plays from the start; for example, a value of
                    // 90000 seeks to 1:30.
                    if (resumePositionMs > 0) {
                        player.seekTo(resumePositionMs)
                        android.util.Log.d("JellyfinPlayer", "Seeked to position: ${resumePositionMs}ms")
                    } else {
                        android.util.Log.d("JellyfinPlayer", "Playing from start (resumePositionMs=0)")
                    }
                }
            }
            // There are three outcomes. The next episode starts when autoplay is enabled, a next
            // episode is loaded, the user has not cancelled and autoplay is not already running.
            // Otherwise the screen exits, unless autoplay is already running, in which case
            // nothing happens. Checking isAutoPlayingNext keeps a second trigger from starting the
            // next episode twice.
            Player.STATE_ENDED -> {
                android.util.Log.d("JellyfinPlayer", "🎬 STATE_ENDED - Playback ended naturally")
                // Trigger autoplay via playback state as fallback
                if (settings.autoplayNextEpisode && nextEpisodeDetails.value != null && !autoplayCancelled.value && !isAutoPlayingNext.value) {
                    android.util.Log.d("JellyfinPlayer", "🎬 STATE_ENDED: Triggering autoplay (fallback)")
                    startNextEpisode()
                } else if (!isAutoPlayingNext.value) {
                    // Navigate back when not autoplaying
                    android.util.Log.d("JellyfinPlayer", "🎬 STATE_ENDED: Not autoplaying, going back")
                    // The progress job is cancelled and cleared before reportStopAndExit
                    // is launched.
                    progressReportingJob.value?.cancel()
                    progressReportingJob.value = null
                    // The coroutine runs in the scope's own context, with no dispatcher given
                    // here; reportStopAndExit receives the final audio and subtitle indexes and
                    // the onBack callback.
                    scope.launch {
                        reportStopAndExit(
                            player = player,
                            apiService = apiService,
                            item = item,
                            currentAudioIndex = currentAudioIndex,
                            currentSubtitleIndex = currentSubtitleIndex,
                            onBack = onBack
                        )
                    }
                } else {
                    android.util.Log.d("JellyfinPlayer", "🎬 STATE_ENDED: Autoplay already in progress")
                }
            }
            else -> {}
        }
    }

}
