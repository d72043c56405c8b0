/*
 * Looks up the mpv audio and subtitle tracks by their mpv ids and matches them against Jellyfin
 * stream metadata. Results are written through helpers on the main dispatcher. Audio falls back to
 * the first audio stream when no language matches. Subtitles get no fallback and keep their
 * previous index. A subtitle id of -1 clears the index instead. Any exception is logged as a
 * warning and swallowed, so indices stay as they were at that point.
 */
package com.cyteria.elefin.player.mpv

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.MediaStream
import `is`.xyz.mpv.MPVView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Maps the currently selected MPV audio/subtitle tracks to the matching Jellyfin stream indices.
@Suppress("DEPRECATION")
internal suspend fun resolveJellyfinTrackIndices(
    currentAudioId: MutableState<Int>,
    tracks: MutableState<Map<String, List<MPVView.Track>>>,
    mediaStreams: MutableState<List<MediaStream>>,
    currentJellyfinAudioIndex: MutableState<Int>,
    currentSubtitleId: MutableState<Int>,
    currentJellyfinSubtitleIndex: MutableState<Int>
) {
    try {
        // An audio id of -1 skips audio entirely and leaves the Jellyfin audio index unchanged.
        if (currentAudioId.value != -1) {
            val mpvAudioTrack = tracks.value["audio"]?.find { it.mpvId == currentAudioId.value }
            if (mpvAudioTrack != null) {
                val audioStreams = mediaStreams.value.filter { it.type == "Audio" }
                // Compares the first two letters of the Jellyfin language with the start of the
                // mpv language, ignoring case: Jellyfin "eng" becomes "en", which matches mpv
                // "eng" or "en".
                val match = audioStreams.find { stream ->
                    stream.language != null && mpvAudioTrack.lang?.startsWith(stream.language.take(2), ignoreCase = true) ?: false
                } ?: audioStreams.firstOrNull()

                if (match != null) {
                    withContext(Dispatchers.Main) {
                        syncJellyfinAudio(match, currentJellyfinAudioIndex, currentAudioId)
                    }
                }
            }
        }

        if (currentSubtitleId.value != -1) {
            val mpvSubTrack = tracks.value["sub"]?.find { it.mpvId == currentSubtitleId.value }
            if (mpvSubTrack != null) {
                val subStreams = mediaStreams.value.filter { it.type == "Subtitle" }
                // A stream matches if its title or display title appears inside the mpv track
                // name, or if its language passes the same two-letter prefix rule used for audio.
                // The first such stream wins.
                val match = subStreams.find { stream ->
                    (stream.title != null && mpvSubTrack.name.contains(stream.title, ignoreCase = true)) ||
                            (stream.displayTitle != null && mpvSubTrack.name.contains(stream.displayTitle, ignoreCase = true)) ||
                            (stream.language != null && mpvSubTrack.lang?.startsWith(stream.language.take(2), ignoreCase = true) ?: false)
                }

                if (match != null) {
                    withContext(Dispatchers.Main) {
                        syncJellyfinSubtitleIndex(match, currentJellyfinSubtitleIndex, currentSubtitleId)
                    }
                }
            }
        } else {
            withContext(Dispatchers.Main) {
                clearJellyfinSubtitleIndex(currentJellyfinSubtitleIndex)
            }
        }
    } catch (e: Exception) {
        Log.w("MpvTvPlayer", "Error resolving Jellyfin indices", e)
    }
}
