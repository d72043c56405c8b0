package com.cyteria.elefin

import android.media.AudioManager
import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack

/**
 * For the start command and the player and music tests: Robolectric's AudioTrack has played whatever was written to
 * it at once, so a file ended as soon as it was read; this one plays what was written at the track's sample rate,
 * with the (Robolectric) clock.
 */
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var playedMs = 0L
    private var since: Long? = null
    private var sessionId = 0

    private fun elapsedMs() = playedMs + (since?.let { SystemClock.uptimeMillis() - it } ?: 0)

    /**
     * Android gives a track built without an audio session a new one (Robolectric leaves it 0): ExoPlayer keeps that
     * one, where it would otherwise drop what it had written when its own session id came.
     */
    @Implementation
    protected fun getAudioSessionId(): Int {
        if (sessionId == 0) sessionId = Shadow.directlyOn<Int, AudioTrack>(track, AudioTrack::class.java, "getAudioSessionId")
            .takeIf { it != 0 } ?: TestApp.context.getSystemService(AudioManager::class.java)!!.generateAudioSessionId()
        return sessionId
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int =
        minOf(super.getPlaybackHeadPosition().toLong(), elapsedMs() * track.sampleRate / 1000).toInt()

    @Implementation
    override fun play() {
        super.play()
        if (since == null) since = SystemClock.uptimeMillis()
    }

    @Implementation
    protected fun pause() {
        playedMs = elapsedMs(); since = null
        Shadow.directlyOn<Any, AudioTrack>(track, AudioTrack::class.java, "pause")
    }

    @Implementation
    override fun flush() {
        super.flush()
        playedMs = 0; since = since?.let { SystemClock.uptimeMillis() }
    }
}
