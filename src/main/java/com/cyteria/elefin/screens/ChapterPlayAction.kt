/*
 * Click action that starts video playback of an item at a chapter's start position, passing along
 * the subtitle and audio track choices stored for that item.
 */
package com.cyteria.elefin.screens

import android.content.Context

import com.cyteria.elefin.JellyfinVideoPlayerActivity
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.ChapterInfo
import com.cyteria.elefin.jellyfin.JellyfinItem

class ChapterPlayAction(
    private val context: Context,
    private val item: JellyfinItem,
    private val chapter: ChapterInfo,
) : () -> Unit {

    override fun invoke() {
        // Settings are read on every click, so preferences changed after this action was built
        // still apply.
        val appSettings = AppSettings(context)
        val storedSubtitleIndex = appSettings.getSubtitlePreference(item.id)
        val storedAudioIndex = appSettings.getAudioPreference(item.id)
        // Falls back to the source's default audio track when no preference is stored
        val defaultAudioIndex = item.mediaSources?.firstOrNull()
            ?.mediaStreams
            ?.firstOrNull { stream -> stream.type == "Audio" && stream.isDefault == true }
            ?.index
        // The stored audio index wins. For example, with nothing stored and a default audio stream
        // of index 2, index 2 is passed, and with neither, the player receives null.
        val intent = JellyfinVideoPlayerActivity.createIntent(
            context = context,
            itemId = item.id,
            startPositionMs = chapter.startMs,
            subtitleStreamIndex = storedSubtitleIndex,
            audioStreamIndex = storedAudioIndex ?: defaultAudioIndex,
            title = item.name
        )
        context.startActivity(intent)
    }
}
