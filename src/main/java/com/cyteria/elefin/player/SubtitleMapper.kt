package com.cyteria.elefin.player

import android.content.Context
import android.net.Uri
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.MediaStream
import java.io.File

/**
 * The subtitle entries of the player's media item, and the link between the player's text tracks
 * (group and track index) and the server's subtitle stream indices, for one playback at a time.
 */
object SubtitleMapper {
    private class Track(val group: Int, val track: Int, val key: String, val jellyfinIndex: Int, val stream: MediaStream)

    private val tracks = ArrayList<Track>()

    /** A track is known by its language, label and type, which the player keeps from the subtitle entry. */
    private fun key(format: Format) = "${format.language}|${format.label}|${format.sampleMimeType ?: format.containerMimeType}"

    /** Forgets the tracks of the previous playback. */
    fun reset() = tracks.clear()

    /** The server's subtitle stream as a side-loaded text file (WebVTT or SubRip, as the server sends it). */
    fun buildSubtitleConfiguration(
        context: Context,
        apiService: JellyfinApiService,
        itemId: String,
        mediaSourceId: String,
        subtitleStream: MediaStream,
        originalSubtitleIndex: Int
    ): MediaItem.SubtitleConfiguration {
        val uri = Uri.parse(apiService.buildJellyfinSubtitleUrl(
            itemId, mediaSourceId, originalSubtitleIndex, subtitleStream.isExternal == true, subtitleStream.codec, subtitleStream.path
        ))
        return MediaItem.SubtitleConfiguration.Builder(uri)
            .setId("jellyfin:$originalSubtitleIndex")
            .setMimeType(mimeType(uri.path.orEmpty()))
            .setLanguage(subtitleStream.language)
            .setLabel(subtitleStream.displayTitle ?: subtitleStream.language)
            .build()
    }

    /** A subtitle file on the device (one downloaded from OpenSubtitles). */
    fun buildLocalSubtitleConfiguration(filePath: String, language: String, displayName: String): MediaItem.SubtitleConfiguration =
        MediaItem.SubtitleConfiguration.Builder(Uri.fromFile(File(filePath)))
            .setMimeType(mimeType(filePath))
            .setLanguage(language)
            .setLabel(displayName)
            .build()

    private fun mimeType(path: String) = when (path.substringAfterLast('.').lowercase()) {
        "vtt" -> MimeTypes.TEXT_VTT
        "ass", "ssa" -> MimeTypes.TEXT_SSA
        else -> MimeTypes.APPLICATION_SUBRIP
    }

    /** Records that the player's track [exoTrackIndex] of group [exoGroupIndex] is the server's stream [jellyfinIndex]. */
    fun registerExoPlayerTrack(format: Format, exoGroupIndex: Int, exoTrackIndex: Int, jellyfinIndex: Int, jellyfinStream: MediaStream) {
        tracks.removeAll { it.group == exoGroupIndex && it.track == exoTrackIndex }
        tracks += Track(exoGroupIndex, exoTrackIndex, key(format), jellyfinIndex, jellyfinStream)
    }

    /** The server's index and stream of a player track, found by the track's format, else by its position; nulls when unknown. */
    fun resolveJellyfinIndexFromFormat(format: Format, groupIndex: Int, trackIndex: Int): Pair<Int?, MediaStream?> {
        val found = tracks.firstOrNull { it.key == key(format) } ?: tracks.firstOrNull { it.group == groupIndex && it.track == trackIndex }
        return found?.jellyfinIndex to found?.stream
    }

    /** The player's group and track index of the server's stream [jellyfinIndex]; null when it was not registered. */
    fun getExoPlayerTrackInfo(jellyfinIndex: Int): Pair<Int, Int>? =
        tracks.firstOrNull { it.jellyfinIndex == jellyfinIndex }?.let { it.group to it.track }
}
