/*
 * Records the Jellyfin index of a matched subtitle stream and logs it next to the mpv id.
 */
package com.cyteria.elefin.player.mpv

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.MediaStream

@Suppress("DEPRECATION")
internal fun syncJellyfinSubtitleIndex(
    stream: MediaStream,
    currentJellyfinSubtitleIndex: MutableState<Int>,
    currentSubtitleId: MutableState<Int>
) {
    // A stream without an index stores -1, the same value used for no subtitle.
    currentJellyfinSubtitleIndex.value = stream.index ?: -1
    Log.d("MpvTvPlayer", "Updated Jellyfin Subtitle Index: ${stream.index} (from MPV ID ${currentSubtitleId.value})")
}
