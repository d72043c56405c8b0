// Stand-in for media3-ui-leanback's LeanbackPlayerAdapter (not served here): leanback's PlayerAdapter over a media3 Player.
package androidx.media3.ui.leanback

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import androidx.leanback.media.PlaybackGlueHost
import androidx.leanback.media.PlayerAdapter
import androidx.leanback.media.SurfaceHolderGlueHost
import androidx.leanback.widget.PlaybackControlsRow
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

/**
 * Lets a leanback playback glue drive [player]: play, pause, seek, the repeat action, and the video surface of a
 * SurfaceHolderGlueHost; it tells the glue of state, duration and video size changes, and of the position every
 * [updatePeriodMs] while progress updating is on.
 */
class LeanbackPlayerAdapter(private val context: Context, private val player: Player, private val updatePeriodMs: Int) :
    PlayerAdapter(), Runnable {
    private val handler = Handler(Looper.getMainLooper())
    private var surfaceHost: SurfaceHolderGlueHost? = null
    private var lastPrepared = false

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            notifyStateChanged()
            if (playbackState == Player.STATE_ENDED) callback.onPlayCompleted(this@LeanbackPlayerAdapter)
        }
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) = notifyStateChanged()
        override fun onPlayerError(error: PlaybackException) =
            callback.onError(this@LeanbackPlayerAdapter, error.errorCode, error.message ?: error.errorCodeName)
        override fun onTimelineChanged(timeline: androidx.media3.common.Timeline, reason: Int) {
            callback.onDurationChanged(this@LeanbackPlayerAdapter)
            callback.onCurrentPositionChanged(this@LeanbackPlayerAdapter)
            callback.onBufferedPositionChanged(this@LeanbackPlayerAdapter)
        }
        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) =
            callback.onCurrentPositionChanged(this@LeanbackPlayerAdapter)
        // The real adapter multiplies the width by videoSize.pixelWidthHeightRatio so that
        // non-square pixels keep their aspect ratio; this stub passes the raw width.
        override fun onVideoSizeChanged(videoSize: VideoSize) =
            callback.onVideoSizeChanged(this@LeanbackPlayerAdapter, videoSize.width, videoSize.height)
    }

    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) = setSurface(holder)
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
        override fun surfaceDestroyed(holder: SurfaceHolder) = setSurface(null)
    }

    override fun onAttachedToHost(host: PlaybackGlueHost) {
        if (host is SurfaceHolderGlueHost) {
            surfaceHost = host
            host.setSurfaceHolderCallback(surfaceCallback)
        }
        notifyStateChanged()
        player.addListener(listener)
    }

    override fun onDetachedFromHost() {
        player.removeListener(listener)
        surfaceHost?.setSurfaceHolderCallback(null)
        surfaceHost = null
        setSurface(null)
        setProgressUpdatingEnabled(false)
    }

    override fun setProgressUpdatingEnabled(enabled: Boolean) {
        handler.removeCallbacks(this)
        if (enabled) handler.post(this)
    }

    override fun run() {
        callback.onCurrentPositionChanged(this)
        callback.onBufferedPositionChanged(this)
        handler.postDelayed(this, updatePeriodMs.toLong())
    }

    override fun setRepeatAction(repeatActionIndex: Int) {
        player.repeatMode = when (repeatActionIndex) {
            PlaybackControlsRow.RepeatAction.INDEX_ONE -> Player.REPEAT_MODE_ONE
            PlaybackControlsRow.RepeatAction.INDEX_ALL -> Player.REPEAT_MODE_ALL
            else -> Player.REPEAT_MODE_OFF
        }
    }

    /**
     * In the real adapter, when a SurfaceHolderGlueHost is attached, isPrepared is true only once
     * a surface exists; this stub ignores the surface and checks only for a non-idle state.
     */
    override fun isPrepared(): Boolean = player.playbackState != Player.STATE_IDLE

    override fun isPlaying(): Boolean =
        player.playbackState != Player.STATE_IDLE && player.playbackState != Player.STATE_ENDED && player.playWhenReady

    override fun play() {
        when (player.playbackState) {
            Player.STATE_IDLE -> player.prepare()
            Player.STATE_ENDED -> player.seekToDefaultPosition()
        }
        player.play()
    }

    override fun pause() = player.pause()

    override fun seekTo(positionInMs: Long) = player.seekTo(positionInMs)

    override fun getDuration(): Long = player.duration.let { if (it == C.TIME_UNSET) -1 else it }

    override fun getCurrentPosition(): Long = if (player.playbackState == Player.STATE_IDLE) -1 else player.currentPosition

    override fun getBufferedPosition(): Long = player.bufferedPosition

    private fun setSurface(holder: SurfaceHolder?) {
        player.setVideoSurfaceHolder(holder)
        notifyStateChanged()
    }

    private fun notifyStateChanged() {
        val prepared = isPrepared
        if (prepared != lastPrepared) {
            lastPrepared = prepared
            callback.onPreparedStateChanged(this)
        }
        callback.onPlayStateChanged(this)
        callback.onBufferingStateChanged(this, player.playbackState == Player.STATE_BUFFERING)
        callback.onDurationChanged(this)
    }
}
