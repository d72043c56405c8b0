/*
 * Helps the player with language-code normalizing, reporting the start of playback to the server,
 * and two recovery paths that reload the player after a failed start. Both retry functions return
 * a lambda rather than acting at once. When that lambda is called, it sets its flags first and
 * then hands a URL to the private play, which builds the media source, prepares and starts the
 * player, and sets playerInitialized. The trailing one-liners only read or write the Compose
 * states they are given, so any write recomposes whatever reads that state.
 */
package com.cyteria.elefin.screens

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope

// The smaller pieces JellyfinPlayer, its listener and its key handlers call.

/** The language code in one form for comparing ("fre", "fra" and "fr" all give "fr"); null stays null. */
@androidx.annotation.OptIn(UnstableApi::class)
fun normalizeLanguageCode(code: String?): String? = code?.let { Util.normalizeLanguageCode(it) }

/** Reports the start of playback at the resume position with the chosen tracks; progress reports follow from progressReportingLoop. */
internal suspend fun ProgressReportingTask(
    resumePositionMs: Long,
    item: JellyfinItem,
    apiService: JellyfinApiService,
    itemDetails: MutableState<JellyfinItem?>,
    currentAudioIndex: MutableState<Int?>,
    currentSubtitleIndex: MutableState<Int?>,
) {
    // Multiplying by 10,000 turns milliseconds into the 100-nanosecond ticks the server counts in,
    // so a resume at 90,000 ms is sent as 900,000,000; a fresh start at 0 stays 0.
    val ok = apiService.reportPlaybackStart(item.id, resumePositionMs * 10_000, currentAudioIndex.value, currentSubtitleIndex.value)
    // The name is used once itemDetails has loaded; until then the log falls back to the item id.
    Log.d("JellyfinPlayer", "Playback start of ${itemDetails.value?.name ?: item.id} at ${resumePositionMs}ms reported: $ok")
}

/** Plays [mediaUrl] again with [headers] from the start, without the resume seek whose range the server refused (HTTP 416). */
internal fun retryWithoutRange(
    player: ExoPlayer,
    subtitleStreamIndex: Int?,
    item: JellyfinItem,
    apiService: JellyfinApiService,
    scope: CoroutineScope,
    headers: Map<String, String>,
    context: Context,
    itemDetails: MutableState<JellyfinItem?>,
    mediaUrl: MutableState<String?>,
    hasRetriedWithoutRange: MutableState<Boolean>,
    hasSeekedToResume: MutableState<Boolean>,
    playerInitialized: MutableState<Boolean>,
): () -> Unit = {
    hasRetriedWithoutRange.value = true
    hasSeekedToResume.value = true
    mediaUrl.value?.let { url ->
        Log.w("JellyfinPlayer", "Retrying ${item.id} from the start (subtitle $subtitleStreamIndex)")
        // Both flags were already set above, and they stay set even when mediaUrl is null and
        // nothing is played. Setting hasSeekedToResume to true marks the resume seek as done, so
        // this replay begins at the start.
        play(player, context, url, headers, playerInitialized)
    }
}

/** After a parser error (a malformed file): plays the server's transcoded stream of the item instead, once. */
internal fun retryAsMp4Transcode(
    player: ExoPlayer,
    item: JellyfinItem,
    apiService: JellyfinApiService,
    context: Context,
    subtitleStreamIndex: Int?,
    scope: CoroutineScope,
    itemDetails: MutableState<JellyfinItem?>,
    hasRetriedWithHls: MutableState<Boolean>,
    hasSeekedToResume: MutableState<Boolean>,
    playerInitialized: MutableState<Boolean>,
    mediaUrl: MutableState<String?>,
): () -> Unit = {
    hasRetriedWithHls.value = true
    hasSeekedToResume.value = false
    val settings = AppSettings(context)
    val url = apiService.getTranscodedVideoUrl(
        itemId = item.id,
        mediaSourceId = itemDetails.value?.mediaSources?.firstOrNull()?.id,
        targetCodec = settings.transcodeTargetCodec,
        maxBitrateMbps = settings.transcodeMaxBitrateMbps,
    )
    Log.w("JellyfinPlayer", "Playing ${item.id} transcoded (subtitle $subtitleStreamIndex): $url")
    mediaUrl.value = url
    play(player, context, url, apiService.getVideoRequestHeaders(), playerInitialized)
}

/**
 * Replaces whatever the player holds with a single item for url. The HTTP factory sends headers
 * with every request and follows redirects that switch between http and https. DefaultDataSource
 * hands http(s) URIs to that factory and reads other schemes, such as files or content URIs,
 * itself.
 */
@androidx.annotation.OptIn(UnstableApi::class)
private fun play(player: ExoPlayer, context: Context, url: String, headers: Map<String, String>, playerInitialized: MutableState<Boolean>) {
    val http = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true).setDefaultRequestProperties(headers)
    player.setMediaSource(DefaultMediaSourceFactory(DefaultDataSource.Factory(context, http)).createMediaSource(MediaItem.fromUri(url)))
    // prepare starts loading the new source, and play sets playWhenReady, so playback begins as
    // soon as enough is buffered.
    player.prepare()
    player.play()
    // This is set only after the calls above return without throwing.
    playerInitialized.value = true
}

/**
 * These accessors and setters let callers pass the state holders around; each one touches only the
 * value of the state it is given.
 */
internal fun isPlayerSeekBarFocused(isFocused: MutableState<Boolean>): Boolean = isFocused.value
internal fun isAutoplayCancelledState(autoplayCancelled: MutableState<Boolean>): Boolean = autoplayCancelled.value
internal fun isAutoPlayingNextState(isAutoPlayingNext: MutableState<Boolean>): Boolean = isAutoPlayingNext.value
internal fun setShowNextUpOverlayState(showNextUpOverlay: MutableState<Boolean>, value: Boolean) { showNextUpOverlay.value = value }
internal fun setAutoplayCountdownState(autoplayCountdown: MutableState<Int>, value: Int) { autoplayCountdown.value = value }
