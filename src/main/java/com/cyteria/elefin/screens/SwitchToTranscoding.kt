/*
 * Recovers from a playback failure by stopping the player and replacing its media with a
 * server-transcoded HLS stream built from the user's codec and bitrate settings. On success it
 * flags that the transcode fallback is in use and reports the playback start in a background
 * coroutine. If any step throws, it hands off to an external MPV player once, when that is enabled
 * and installed, and otherwise raises the error flag for the UI.
 */
package com.cyteria.elefin.screens

import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun switchToTranscoding(
    player: ExoPlayer,
    settings: AppSettings,
    apiService: JellyfinApiService,
    item: JellyfinItem,
    dataSourceFactory: DefaultDataSource.Factory,
    scope: CoroutineScope,
    fallbackToMpv: Boolean,
    isMpvInstalled: Boolean,
    launchMpvFallback: () -> Unit,
    itemDetails: MutableState<JellyfinItem?>,
    isUsingTranscodeFallback: MutableState<Boolean>,
    hasTriedMpvFallback: MutableState<Boolean>,
    showAV1Error: MutableState<Boolean>,
) {
    try {
        // Stop current playback
        player.stop()
        player.clearMediaItems()

        // Get transcode settings from user preferences
        val targetCodec = settings.transcodeTargetCodec
        val maxBitrateMbps = settings.transcodeMaxBitrateMbps

        // 📡 Generate transcoded stream URL using the first media source ID
        val selectedMediaSourceId = itemDetails.value?.mediaSources?.firstOrNull()?.id
        // The source ID is null when the item details or their media sources are not loaded.
        val transcodedUrl =
                apiService.getTranscodedVideoUrl(
                        itemId = item.id,
                        mediaSourceId = selectedMediaSourceId,
                        maxWidth = null,
                        videoCodec = targetCodec, // User's chosen codec
                        maxBitrate = maxBitrateMbps, // User's chosen bitrate (Mbps)
                        audioCodec = "aac"
                )

        Log.d("JellyfinPlayer", "🔄 Transcoded URL: $transcodedUrl")

        // Create HLS media source
        val mediaItem = MediaItem.fromUri(Uri.parse(transcodedUrl))
        val mediaSource =
                HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)

        // Update player
        player.setMediaSource(mediaSource)
        player.prepare()
        player.play()

        // This is set only after the setup calls above have returned without throwing.
        isUsingTranscodeFallback.value = true

        Log.d(
                "JellyfinPlayer",
                "✅ Switched to server transcoding: $targetCodec @ ${maxBitrateMbps}Mbps"
        )

        // Report playback start for transcoded stream
        scope.launch(Dispatchers.IO) {
            // The report is launched rather than awaited, so this function does not wait on the
            // network, and errors in the report do not reach the catch below.
            reportPlaybackStartAfterError(apiService, item)
        }
    } catch (e: Exception) {
        Log.e("JellyfinPlayer", "❌ Failed to switch to transcoding: ${e.message}", e)

        // Try MPV as final fallback (if enabled in settings)
        if (fallbackToMpv && isMpvInstalled && !hasTriedMpvFallback.value) {
            Log.w("JellyfinPlayer", "🎬 Transcoding failed - trying MPV fallback...")
            hasTriedMpvFallback.value = true
            launchMpvFallback()
        } else {
            // The error flag is raised whenever MPV fallback is disabled, MPV is not installed, or
            // it was already tried.
            showAV1Error.value = true
        }
    }
}
