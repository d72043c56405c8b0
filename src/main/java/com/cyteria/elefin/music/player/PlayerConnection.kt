package com.cyteria.elefin.music.player

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.cyteria.elefin.music.model.Track

/**
 * Log tag for this file only; other files keep their own.
 */
private const val TAG = "PlayerConnection"

/**
 * The app's one music player: an ExoPlayer playing a queue of tracks. Its queue, current index and playing state are
 * Compose state, so the music screens follow it.
 */
object PlayerConnection {
    private var player: ExoPlayer? = null
    private var owner: Context? = null

    var queue by mutableStateOf<List<Track>>(emptyList())
        private set
    var currentIndex by mutableStateOf(-1)
        private set
    /** Playing, or about to once loaded. */
    var isPlaying by mutableStateOf(false)
        private set

    val currentTrack: Track? get() = queue.getOrNull(currentIndex)

    private val listener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            currentIndex = player.currentMediaItemIndex
            isPlaying = player.playWhenReady && player.playbackState != Player.STATE_ENDED && player.playbackState != Player.STATE_IDLE
        }
    }

    /** Replaces the queue with [tracks] and plays from [startIndex]. */
    fun play(context: Context, tracks: List<Track>, startIndex: Int) {
        if (tracks.isEmpty()) return
        val app = context.applicationContext
        val p = player?.takeIf { owner === app } ?: ExoPlayer.Builder(app).build().also {
            player?.release()
            it.addListener(listener)
            player = it
            owner = app
        }
        val items = tracks.map { MediaItem.Builder().setMediaId(it.id).setUri(it.streamUrl).build() }
        val start = startIndex.coerceIn(0, tracks.lastIndex)
        Log.d(TAG, "playing ${tracks.size} tracks from $start")
        queue = tracks
        p.setMediaItems(items, start, 0)
        p.prepare()
        p.play()
        currentIndex = p.currentMediaItemIndex
    }

    fun playAt(index: Int) {
        player?.run { seekTo(index, 0); play() }
    }

    fun next() {
        player?.seekToNextMediaItem()
    }

    fun previous() {
        player?.seekToPreviousMediaItem()
    }

    /** Pauses, or plays on (from the start of the current track once the queue has ended). */
    fun togglePlayPause() {
        player?.run {
            when {
                playbackState == Player.STATE_ENDED -> { seekTo(currentMediaItemIndex, 0); play() }
                playWhenReady -> pause()
                else -> play()
            }
        }
    }

    /** Stops playback and lets the player go; the next [play] builds a new one. */
    fun release() {
        player?.release()
        player = null
        owner = null
        queue = emptyList()
        currentIndex = -1
        isPlaying = false
    }
}
