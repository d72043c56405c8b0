package com.cyteria.elefin.player.mpv

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.MediaStream

internal fun syncJellyfinAudio(
    stream: MediaStream,
    currentJellyfinAudioIndex: MutableState<Int>,
    currentAudioId: MutableState<Int>
) {
    // A stream with no index maps to -1, which the reports send as no audio stream.
    currentJellyfinAudioIndex.value = stream.index ?: -1
    Log.d("MpvTvPlayer", "Updated Jellyfin Audio Index: ${stream.index} (from MPV ID ${currentAudioId.value})")
}
