package com.cyteria.elefin

import android.os.Looper
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinConfig
import `is`.xyz.mpv.MPVLib
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The stand-in's media file lasts one second, and its sound plays with Robolectric's clock ([RealTimeAudioTrack]): the
 * tests let the network land with the clock still ([land]) and pause the player before its position moves.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])  // sound plays with the clock, not all at once
class PlayerTest {
    private var stub = TestApp.jellyfin()
    private lateinit var config: JellyfinConfig
    private val settings get() = AppSettings(TestApp.context)

    @Before fun fresh() {
        TestApp.freshDatabase()
        config = TestApp.logIn(stub)
        settings.danmakuServerUrl = "http://127.0.0.1:1"
    }
    private var screen: Screen? = null

    /** Closes the player, so that its work stops before the next test. */
    @After fun stop() {
        screen?.run { if (activity !is MainActivity) { activity.finish(); settle() } }
        stub.stop()
    }

    private fun reports(kind: String, itemId: String? = null) =
        stub.reports.filter { it.first == kind && (itemId == null || it.second["ItemId"] == itemId) }.map { it.second }

    /** Runs the main looper without moving the clock until [done], letting network work land. */
    private fun land(done: () -> Boolean): Boolean {
        val end = System.nanoTime() + 30_000_000_000
        while (!done() && System.nanoTime() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        return done()
    }

    /** The player for [itemId] from [startMs], started from home as a details screen starts it; [paused] before it is ready. */
    private fun Screen.play(itemId: String, startMs: Long, paused: Boolean): Screen {
        val started = reports("Playing").size
        start(JellyfinVideoPlayerActivity.createIntent(activity, itemId, startMs, null))
        if (paused) {
            // Reported, and set up: prepared, with play-when-ready that the key then turns off.
            assertTrue(land { reports("Playing").size > started && playerOf(this).playbackState != Player.STATE_IDLE })
            press("play_pause")
        }
        return this
    }

    private fun play(itemId: String, startMs: Long, paused: Boolean) =
        Screen(MainActivity::class.java).also { screen = it }.play(itemId, startMs, paused)

    /** [text] is on the screen ("*" marks focused texts). */
    private fun Screen.has(text: String) = texts().any { it.removePrefix("*") == text }

    private fun played(itemId: String): Boolean {
        val request = Request.Builder().url("${stub.url}/Users/${config.userId}/Items/$itemId?api_key=${config.accessToken}").build()
        val item = OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
        return item.getJSONObject("UserData").getBoolean("Played")
    }

    @Test
    fun playingAMovieReportsStartProgressAndStopAtTheResumePosition() {
        val screen = play(DEEP_FIELD, 500, paused = true)
        val media = playerOf(screen).currentMediaItem!!.localConfiguration!!
        assertTrue(media.uri.toString(), media.uri.toString().startsWith("${stub.url}/Videos/$DEEP_FIELD/stream?static=true"))
        assertEquals(2, media.subtitleConfigurations.size)
        assertEquals(5_000_000L, reports("Playing").single()["PositionTicks"])

        assertTrue(screen.waitUntil { reports("Progress").isNotEmpty() })
        // At the resume position, or just past it: the sound's clock may run on until the key lands.
        val at = reports("Progress").first()["PositionTicks"] as Long
        assertTrue("$at", at in 5_000_000L until 10_000_000L)
        assertEquals(true, reports("Progress").first()["IsPaused"])

        screen.press("back")
        assertTrue(screen.waitUntil { reports("Stopped").isNotEmpty() })
        assertEquals(at, reports("Stopped").first()["PositionTicks"])
        assertEquals("MainActivity", screen.activity.javaClass.simpleName)
        assertFalse(played(DEEP_FIELD))
    }

    @Test
    fun atTheEndTheMovieIsMarkedPlayedAndThePlayerCloses() {
        val screen = play(DEEP_FIELD, 0, paused = false)
        assertTrue(screen.waitUntil { screen.activity is MainActivity })
        assertTrue(screen.waitUntil { reports("Stopped").isNotEmpty() })
        assertTrue(reports("Stopped").first()["PositionTicks"] as Long >= 9_000_000L)
        assertTrue(played(DEEP_FIELD))
    }

    @Test
    fun keysShowTheControlsOpenTheMenuAndSeek() {
        val screen = play(DEEP_FIELD, 500, paused = true)
        screen.press("center")
        assertTrue(screen.show(), screen.waitFor("0:00 / 0:01"))
        assertTrue(screen.show(), "*(Play)" in screen.texts())
        screen.press("back")
        assertFalse(screen.show(), screen.has("(Play)"))
        assertEquals("JellyfinVideoPlayerActivity", screen.activity.javaClass.simpleName)

        screen.press("menu")
        assertTrue(screen.show(), screen.waitFor("Player Settings"))
        assertTrue(screen.show(), listOf("✓ Off", "English - SUBRIP", "Spanish - SRT - External").all { screen.has(it) })
        screen.click("French - AC3 - 5.1")
        assertEquals(2, settings.getAudioPreference(DEEP_FIELD))
        assertFalse(screen.show(), screen.has("Player Settings"))

        // With the controls hidden, right seeks 15 s ahead, held at the end of this one-second file; the progress
        // reports tell the new position and the chosen audio stream.
        screen.press("right")
        assertTrue(screen.waitUntil { reports("Progress").any { it["PositionTicks"] as Long >= 9_000_000L } })
        assertEquals(2L, reports("Progress").last()["AudioStreamIndex"])
    }

    @Test
    fun theNextUpCountdownStartsTheNextEpisodeUnlessAnArrowCancelsIt() {
        settings.autoplayCountdownSeconds = 2
        val screen = play(FOG_LINE, 0, paused = true)
        assertTrue(screen.show(), screen.waitFor("Next Up"))
        assertTrue(screen.show(), screen.has("Return to Harbor"))
        screen.press("left")
        assertFalse(screen.show(), screen.has("Next Up"))
        screen.wait(3.0)
        // Cancelled: at the end the player closes instead.
        screen.press("play_pause")
        assertTrue(screen.waitUntil { screen.activity is MainActivity })
        assertTrue(reports("Playing", RETURN_TO_HARBOR).isEmpty())

        screen.play(FOG_LINE, 0, paused = true)
        assertTrue(screen.show(), screen.waitFor("Next episode in 1 seconds"))
        assertTrue(screen.waitUntil { reports("Playing", RETURN_TO_HARBOR).isNotEmpty() })
        assertTrue(reports("Stopped", FOG_LINE).isNotEmpty())
        assertTrue(played(FOG_LINE))
    }

    @Test
    fun bothPlayersDrawSubtitlesInTheChosenColour() {
        settings.subtitleColor = 0xFFFFFF00.toInt()  // as the settings' subtitle list stores it
        stub.stop()
        stub = TestApp.jellyfin(mediaSeconds = 4)  // the first cue runs 1-3 s
        config = TestApp.logIn(stub)
        val screen = play(DEEP_FIELD, 1500, paused = true)
        screen.press("menu")
        screen.click("English - SUBRIP")
        assertTrue(screen.show(), screen.waitFor("subtitle #FFFFFF00: [eng] Deep Field, line 1"))
        screen.press("back")

        settings.useMpvPlayer = true
        screen.play(DEEP_FIELD, 0, paused = false)
        assertTrue(screen.waitUntil { MPVLib.getPropertyString("sub-color") == "#FFFFFF00" })
    }

    @Test
    fun aDecoderFailureSwitchesToTheTranscodedStreamOnce() {
        val screen = play(DEEP_FIELD, 500, paused = true)
        val player = playerOf(screen)
        failDecoding(player)
        failDecoding(player)
        screen.settle()
        assertTrue(screen.show(), screen.has("AV1 Not Supported"))
        assertTrue(screen.waitUntil { reports("Playing").size == 2 })
        assertTrue(player.currentMediaItem!!.localConfiguration!!.uri.toString().startsWith("${stub.url}/Videos/$DEEP_FIELD/master.m3u8"))
        assertEquals(0L, reports("Playing").last()["PositionTicks"])
        screen.wait(1.0)
        assertEquals(2, reports("Playing").size)
    }

    /** No decoder fails under Robolectric: the error goes to the app's player listeners as ExoPlayer would send it. */
    private fun failDecoding(player: ExoPlayer) {
        val set = player.javaClass.getDeclaredField("listeners").apply { isAccessible = true }.get(player)
        val holders = set.javaClass.getDeclaredField("listeners").apply { isAccessible = true }.get(set) as Collection<*>
        val listeners = holders.map { it!!.javaClass.getField("listener").apply { isAccessible = true }.get(it) as Player.Listener }.filter { it.javaClass.name.startsWith("com.cyteria") }
        listeners.forEach { it.onPlayerError(PlaybackException("decoder", null, PlaybackException.ERROR_CODE_DECODING_FAILED)) }
    }

    @Test
    fun anUndecodableStreamGoesOnInTheTranscodedStream() {
        val screen = play(ZERO_HOUR_RUN, 0, paused = false)
        val transcoded = "${stub.url}/Videos/$ZERO_HOUR_RUN/master.m3u8"
        assertTrue(screen.waitUntil { playerOf(screen).currentMediaItem?.localConfiguration?.uri.toString().startsWith(transcoded) })
    }

    @Test
    fun withoutTranscodingAnUndecodableStreamHandsTheItemToMpv() {
        settings.autoTranscodeOnError = false
        settings.fallbackToMpv = true
        val screen = play(ZERO_HOUR_RUN, 0, paused = false)
        assertTrue(screen.waitUntil { reports("Playing").size == 2 })  // the player's, then mpv's
        screen.press("center")
        assertTrue(screen.show(), screen.waitFor("Fit"))  // MpvTvPlayer's aspect button
        assertFalse(screen.show(), screen.has("AV1 Not Supported"))
    }

    @Test
    fun theLeanbackFragmentPlaysTheMoviesAddresses() {
        // Two minutes long, as from the start command, so that the position is seen moving before the end.
        val long = TestApp.jellyfin(mediaSeconds = 120)
        val stream = "${long.url}/Videos/$DEEP_FIELD/stream?static=true&api_key=${TestApp.logIn(long).accessToken}"
        val intent = android.content.Intent(TestApp.context, PlaybackActivity::class.java)
            .putExtra("Movie", Movie(1, "Deep Field", "A test", uri = "$stream|$stream"))
        val screen = Screen(PlaybackActivity::class.java, intent).also { this.screen = it }
        assertTrue(screen.show(), screen.waitFor("Deep Field"))
        assertTrue(screen.show(), screen.has("A test"))
        assertTrue(screen.show(), screen.waitFor("2:00"))
        // The test's clock runs faster than real time, so the position may pass 0:01 between two looks.
        assertTrue(screen.show(), screen.waitUntil(10.0) { !screen.has("0:00") })
        long.stop()
    }

    companion object {
        const val DEEP_FIELD = "b1000000000000000000000000000005"
        const val FOG_LINE = "c3000000000000000000000000000113"
        const val RETURN_TO_HARBOR = "c3000000000000000000000000000121"
        const val ZERO_HOUR_RUN = "b1000000000000000000000000000008"  // its direct stream is a WAV that ExoPlayer cannot read
    }
}
