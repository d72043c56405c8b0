/*
 * Plays the video described by the activity's Movie extra in a Leanback fragment. onCreate reads
 * the title, subtitle and address from the extra. It builds an ExoPlayer with custom buffering and
 * wires it to Leanback transport controls through an adapter. It then loads the address over
 * OkHttp and prepares the player, and playback starts once preparation finishes. onPause pauses
 * through the glue, onDestroy releases the player, and both cope with the case where nothing was
 * built.
 */
package com.cyteria.elefin

import android.net.Uri
import android.os.Bundle
import androidx.core.content.IntentCompat
import androidx.leanback.app.VideoSupportFragment
import androidx.leanback.app.VideoSupportFragmentGlueHost
import androidx.leanback.media.PlaybackTransportControlGlue
import androidx.leanback.widget.PlaybackControlsRow
import androidx.media3.common.MediaItem
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.ui.leanback.LeanbackPlayerAdapter
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** Handles video playback with media controls. */
class PlaybackVideoFragment : VideoSupportFragment() {

    private var player: ExoPlayer? = null
    private lateinit var mTransportControlGlue: PlaybackTransportControlGlue<LeanbackPlayerAdapter>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.apply {

            // The return exits onCreate itself, because apply and let are inline, so a missing
            // extra leaves player null and the glue uninitialized. Only the second, third and
            // sixth components of the extra are used.
            intent?.let { intent ->
                val (
                    _,
                    title,
                    subtitle,
                    _,
                    _,
                    uri
                ) = IntentCompat.getSerializableExtra(
                    intent,
                    "Movie",
                    Movie::class.java
                ) ?: return

                uri?.run {

                    val glueHost = VideoSupportFragmentGlueHost(this@PlaybackVideoFragment)
                    // Sets a minimum buffer of 15 s and a maximum of 50 s, starts playback after 5
                    // s is buffered, and needs 10 s after a rebuffer.
                    val loadControl = DefaultLoadControl.Builder()
                        .setBufferDurationsMs(15000, 50000, 5000, 10000)
                        .build()

// Initialize the player
                    player = ExoPlayer.Builder(this@PlaybackVideoFragment.requireContext())
                        .setLoadControl(loadControl)
                        .build()

                    // The adapter refreshes the position shown in the controls every 1000 ms;
                    // player was assigned just above, so the !! holds.
                    val glueAdapter = LeanbackPlayerAdapter(
                        this@PlaybackVideoFragment.requireContext(),
                        player!!,
                        1000
                    )
                    glueAdapter.setRepeatAction(PlaybackControlsRow.RepeatAction.NONE)
                    mTransportControlGlue = PlaybackTransportControlGlue(getActivity(), glueAdapter)
                    mTransportControlGlue.host = glueHost
                    mTransportControlGlue.title = title
                    mTransportControlGlue.subtitle = subtitle
                    // Asks the glue to begin playback as soon as the player finishes preparing
                    // below.
                    mTransportControlGlue.playWhenPrepared()

                    val client = OkHttpClient.Builder()
                        .readTimeout(30, TimeUnit.SECONDS)
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .build()

                    val dataSourceFactory = OkHttpDataSource.Factory(client)

// Detect "|" for separate audio/video sources
                    val mediaSource = if (uri.contains("|")) {
                        val urls = uri.split("|")
                        val videoUri = Uri.parse(urls[0])
                        val audioUri = Uri.parse(urls[1])

                        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
                        val videoSource = mediaSourceFactory
                            .createMediaSource(MediaItem.fromUri(videoUri))
                        val audioSource = mediaSourceFactory
                            .createMediaSource(MediaItem.fromUri(audioUri))

                        MergingMediaSource(videoSource, audioSource)
                    } else {
                        val singleUri = Uri.parse(uri)
                        DefaultMediaSourceFactory(dataSourceFactory)
                            .createMediaSource(MediaItem.fromUri(singleUri))
                    }

                    player?.setMediaSource(mediaSource)
                    player?.prepare()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The glue is set only when an address was present, so this check avoids an
        // uninitialized-property error.
        if (::mTransportControlGlue.isInitialized) {
            mTransportControlGlue.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        // Nulling the field leaves no released player reachable through it.
        player = null
    }
}
