/*
 * Sets the shared Jellyfin subtitle index to -1, the value used for no subtitle.
 */
package com.cyteria.elefin.player.mpv

import androidx.compose.runtime.MutableState

@Suppress("DEPRECATION")
internal fun clearJellyfinSubtitleIndex(currentJellyfinSubtitleIndex: MutableState<Int>) {
    currentJellyfinSubtitleIndex.value = -1
}
