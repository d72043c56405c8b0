package com.cyteria.elefin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.player.mpv.MpvTvPlayer
import com.cyteria.elefin.screens.JellyfinPlayer

/**
 * Plays a server item in [JellyfinPlayer], from the position and with the tracks the intent gives. When autoplay
 * moves on to the next episode, that one plays here in its place, from its start with the stored track choices. The
 * item goes to [MpvTvPlayer] instead when the settings prefer mpv, or when ExoPlayer hands it over after failing.
 */
class JellyfinVideoPlayerActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val itemId = intent.getStringExtra(EXTRA_ITEM_ID) ?: return finish()
        val first = JellyfinItem(id = itemId, name = intent.getStringExtra(EXTRA_TITLE).orEmpty())
        val settings = AppSettings(this)
        setContent {
            JellyfinAppTheme {
                var item by remember { mutableStateOf(first) }
                var useMpv by remember { mutableStateOf(settings.useMpvPlayer) }
                key(item.id) {
                    val isFirst = item === first
                    val startPositionMs = if (isFirst) intent.getLongExtra(EXTRA_START_POSITION_MS, 0L) else 0L
                    val subtitleStreamIndex = if (isFirst) intent.index(EXTRA_SUBTITLE_STREAM_INDEX) else settings.getSubtitlePreference(item.id)
                    val audioStreamIndex = if (isFirst) intent.index(EXTRA_AUDIO_STREAM_INDEX) else null
                    if (useMpv) MpvTvPlayer(item.id, startPositionMs, audioStreamIndex ?: -1, subtitleStreamIndex ?: -1) { finish() }
                    else JellyfinPlayer(
                        item = item,
                        startPositionMs = startPositionMs,
                        subtitleStreamIndex = subtitleStreamIndex,
                        audioStreamIndex = audioStreamIndex,
                        onPlayNext = { item = it },
                        onBack = { finish() },
                        // mpv is part of the app, so ExoPlayer's failures can always hand the item over to it.
                        isMpvInstalled = true,
                        launchMpvFallback = { useMpv = true },
                    )
                }
            }
        }
    }

    private fun Intent.index(name: String): Int? = if (hasExtra(name)) getIntExtra(name, 0) else null

    companion object {
        const val EXTRA_ITEM_ID = "item_id"
        const val EXTRA_START_POSITION_MS = "start_position_ms"
        const val EXTRA_SUBTITLE_STREAM_INDEX = "subtitle_stream_index"
        const val EXTRA_AUDIO_STREAM_INDEX = "audio_stream_index"
        const val EXTRA_TITLE = "title"

        /** Plays [itemId] from [startPositionMs]; a null stream index leaves that choice to the player. */
        fun createIntent(
            context: Context,
            itemId: String,
            startPositionMs: Long,
            subtitleStreamIndex: Int?,
            audioStreamIndex: Int? = null,
            title: String? = null,
        ): Intent = Intent(context, JellyfinVideoPlayerActivity::class.java).apply {
            putExtra(EXTRA_ITEM_ID, itemId)
            putExtra(EXTRA_START_POSITION_MS, startPositionMs)
            subtitleStreamIndex?.let { putExtra(EXTRA_SUBTITLE_STREAM_INDEX, it) }
            audioStreamIndex?.let { putExtra(EXTRA_AUDIO_STREAM_INDEX, it) }
            title?.let { putExtra(EXTRA_TITLE, it) }
        }
    }
}
