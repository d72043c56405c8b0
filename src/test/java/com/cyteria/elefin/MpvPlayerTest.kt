/*
 * Tests playback through mpv, chosen in settings. It checks mpv properties through MPVLib, and the
 * Playing, Progress and Stopped reports that the Jellyfin test server records. playInMpv pauses
 * mpv, opens MainActivity, starts the video player intent from it, waits for the Playing report
 * and presses center. reports() reads the recorded reports by kind, and played() asks the server
 * for the item's user data. @After finishes any activity other than MainActivity and lets it
 * settle before the server stops.
 */
package com.cyteria.elefin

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

/**
 * The stand-in's media file lasts one second and mpv's position moves with Robolectric's clock: mpv is paused before
 * the player loads its file.
 */
@RunWith(RobolectricTestRunner::class)
class MpvPlayerTest {
    private val stub = TestApp.jellyfin()
    private lateinit var config: JellyfinConfig
    /**
     * A getter, so each use builds a new AppSettings on the context.
     */
    private val settings get() = AppSettings(TestApp.context)
    private var screen: Screen? = null

    @Before fun fresh() {
        TestApp.freshDatabase()
        config = TestApp.logIn(stub)
        // Nothing listens on loopback port 1, so requests to the danmaku server fail.
        settings.danmakuServerUrl = "http://127.0.0.1:1"
    }

    @After fun stop() {
        // Finishing the player and settling lets its closing steps run while the server is still
        // up.
        screen?.run { if (activity !is MainActivity) { activity.finish(); settle() } }
        stub.stop()
    }

    /**
     * Each report is a pair of kind and map; this returns the maps of one kind in the order they
     * were recorded.
     */
    private fun reports(kind: String) = stub.reports.filter { it.first == kind }.map { it.second }
    /**
     * Matches a text with or without its leading *.
     */
    private fun Screen.has(text: String) = texts().any { it.removePrefix("*") == text }

    private fun played(itemId: String): Boolean {
        val request = Request.Builder().url("${stub.url}/Users/${config.userId}/Items/$itemId?api_key=${config.accessToken}").build()
        // Reads UserData.Played from the item JSON; !! fails if the response has no body.
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }.getJSONObject("UserData").getBoolean("Played")
    }

    /** mpv, chosen in the settings, opened from home as details do, paused at [startMs] (paused before the file loads). */
    private fun playInMpv(startMs: Long, audio: Int? = null, subtitle: Int? = null): Screen {
        settings.useMpvPlayer = true
        MPVLib.setPropertyString("pause", "yes")
        val screen = Screen(MainActivity::class.java).also { screen = it }
        // This createIntent call takes the start in ms, then the subtitle index, then the audio
        // index.
        screen.activity.startActivity(JellyfinVideoPlayerActivity.createIntent(screen.activity, DEEP_FIELD, startMs, subtitle, audio))
        screen.settle()
        // waitUntil returns whether the condition came true, so a missing Playing report fails
        // here.
        assertTrue(screen.waitUntil { reports("Playing").isNotEmpty() })
        screen.press("center")
        return screen
    }

    @Test
    fun keysPauseSeekAndCycleTheAspectMode() {
        val screen = playInMpv(500)
        assertEquals(true, MPVLib.getPropertyBoolean("pause"))
        // 500 ms into a one-second file shows as 0:00 / 0:01, and pause is still set.
        assertTrue(screen.show(), screen.waitFor("0:00 / 0:01"))
        assertTrue(screen.show(), "*(Play)" in screen.texts())
        screen.press("right")
        // Each center press moves the aspect control to the next mode and marks it. Fill sets
        // panscan to 1.0, Cinema overrides the aspect to 2.35:1, and the cycle ends back at Fit
        // with panscan 0.0.
        for (next in listOf("Fill", "16:9", "Cinema", "Stretch", "Original", "Fit")) {
            screen.press("center")
            assertTrue(screen.show(), "*$next" in screen.texts())
            if (next == "Fill") assertEquals("1.0", MPVLib.getPropertyString("panscan"))
            if (next == "Cinema") assertEquals("2.35:1", MPVLib.getPropertyString("video-aspect-override"))
        }
        assertEquals("0.0", MPVLib.getPropertyString("panscan"))

        screen.press("back")
        assertFalse(screen.show(), screen.has("(Play)"))
        screen.press("left")
        // After left, starting from 0.5 s, time-pos must read exactly 0.0.
        assertEquals(0.0, MPVLib.getPropertyDouble("time-pos")!!, 0.0)
        screen.press("up")
        assertTrue(screen.show(), screen.has("(Play)"))
        screen.press("back")
        // Playing again, then 10 s ahead: past the end of the file, which closes the player.
        screen.press("play_pause")
        assertEquals(false, MPVLib.getPropertyBoolean("pause"))
        screen.press("back")
        screen.press("right")
        assertTrue(screen.waitUntil { screen.activity is MainActivity })
        assertTrue(screen.waitUntil { reports("Stopped").isNotEmpty() })
    }

    @Test
    fun theServersStreamsMapToMpvTracksAndBackInTheReports() {
        val screen = playInMpv(500, audio = 2, subtitle = 4)
        // 500 ms is 5_000_000 ticks at 10,000 ticks per ms. The audio and subtitle indexes are
        // reported as they were passed.
        assertEquals(listOf(5_000_000L, 2L, 4L), reports("Playing").single().let { listOf(it["PositionTicks"], it["AudioStreamIndex"], it["SubtitleStreamIndex"]) })
        // The file has one audio track, with no language; the server's text subtitles are added in their order.
        assertTrue(screen.waitUntil { MPVLib.getPropertyInt("sid") == 2 })

        // Back closes the settings, then the controls, then the player.
        listOf("right", "right", "center").forEach(screen::press)
        assertTrue(screen.show(), screen.waitFor("✓ #2 Spanish - SRT - External (spa)"))
        assertTrue(screen.show(), listOf("*✓ #1", "Off", "#1 English - SUBRIP (eng)").all { it in screen.texts() })
        listOf("down", "down", "center").forEach(screen::press)
        // Choosing the English entry switches mpv to its first subtitle track.
        assertEquals(1, MPVLib.getPropertyInt("sid"))
        screen.press("back")
        assertFalse(screen.show(), screen.has("Player Settings"))
        assertTrue(screen.show(), screen.has("(Play)"))
        screen.press("back")
        assertFalse(screen.show(), screen.has("(Play)"))
        assertEquals("JellyfinVideoPlayerActivity", screen.activity.javaClass.simpleName)

        assertTrue(screen.waitUntil { reports("Progress").isNotEmpty() })
        // Mapped back, mpv's only audio track reports as server audio stream 1, and sid 1 reports
        // as subtitle stream 3; playback is still paused at 5_000_000 ticks.
        assertEquals(listOf(5_000_000L, true, 1L, 3L), reports("Progress").first().let {
            listOf(it["PositionTicks"], it["IsPaused"], it["AudioStreamIndex"], it["SubtitleStreamIndex"]) })
        screen.press("back")
        assertTrue(screen.waitUntil { reports("Stopped").isNotEmpty() })
        assertEquals(listOf(5_000_000L, 1L, 3L), reports("Stopped").single().let { listOf(it["PositionTicks"], it["AudioStreamIndex"], it["SubtitleStreamIndex"]) })
        // Stopped halfway through the file, the item must stay unplayed.
        assertFalse(played(DEEP_FIELD))
    }

    @Test
    fun stoppedPastNinetyPercentTheItemIsMarkedPlayed() {
        // 950 ms of a one-second file is 95%, past the ninety percent mark, and the two back
        // presses below leave the player.
        val screen = playInMpv(950)
        assertTrue(screen.show(), screen.waitFor("0:00 / 0:01"))
        screen.press("back")
        screen.press("back")
        assertTrue(screen.waitUntil { screen.activity is MainActivity && reports("Stopped").isNotEmpty() })
        // 9_500_000 ticks is 950 ms at 10,000 ticks per ms.
        assertEquals(9_500_000L, reports("Stopped").single()["PositionTicks"])
        // Played is polled because it may become true only after the Stopped report arrives.
        assertTrue(screen.waitUntil { played(DEEP_FIELD) })
    }

    companion object {
        const val DEEP_FIELD = "b1000000000000000000000000000005"
    }
}
