/*
 * Tests the series details screen for the Jellyfin stub's series, with TMDB and OpenSubtitles
 * stubs set in AppSettings for the trailer and for subtitle downloads. Each test logs in on a
 * fresh database, opens the screen through open() with an intent from
 * SeriesDetailsActivity.createIntent, and drives it with key presses and clicks. Results are
 * checked on screen and also away from it: by fetching the episode again from the server, and by
 * reading stored preferences, the stubs' request records and the downloaded subtitle files. The
 * screen field stays set, so stop() can let the screen's delayed work finish before the servers
 * are stopped.
 */
package com.cyteria.elefin

import android.content.Intent
import android.view.KeyEvent
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.subtitles.OpenSubtitlesApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.server.OpenSubtitlesStub
import stubs.server.TmdbStub
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SeriesDetailsTest {
    private val stub = TestApp.jellyfin()
    private val subtitles = OpenSubtitlesStub(File("stubs/data/opensubtitles.json")).start()
    private val tmdb = TmdbStub(File("stubs/data/tmdb.json")).start()
    /**
     * A getter builds a new service on each use, so it reads the session that logIn stored during
     * setUp. A stored field would be built before setUp ran.
     */
    private val api get() = JellyfinApiService(TestApp.context)

    @Before fun setUp() {
        TestApp.freshDatabase()
        TestApp.logIn(stub)
        AppSettings(TestApp.context).apply {
            tmdbApiUrl = tmdb.url
            openSubtitlesUrl = subtitles.url
            openSubtitlesApiKey = subtitles.apiKey
            openSubtitlesUsername = "alice"
            // These OpenSubtitles credentials are the ones the stub accepts. The failed-download
            // test later swaps in a wrong password.
            openSubtitlesPassword = "secret"
        }
    }

    @After fun stop() {
        // Compose's main dispatcher outlives the test: let the screen's delayed work (the 1.3 s backdrop change) end
        // here, or a dispatch left pending at the end blocks the next test's effects.
        if (::screen.isInitialized) screen.wait(1.5)
        stub.stop()
        subtitles.stop()
        tmdb.stop()
    }

    /**
     * Set by open() or directly by a test; stop() checks whether it was set before waiting on it.
     */
    private lateinit var screen: Screen

    private fun open(initialEpisodeId: String? = null): Screen {
        // Fetches the series first, because createIntent takes the item itself. The !! fails the
        // test if the stub returns none, and a null initialEpisodeId leaves the choice of episode
        // to the screen.
        val series = runBlocking { api.getItemDetails(HARBOR_LIGHTS) }!!
        screen = Screen(SeriesDetailsActivity::class.java, SeriesDetailsActivity.createIntent(TestApp.context, series, true, initialEpisodeId))
        return screen
    }

    /**
     * Asks the server afresh, so the result reflects what the screen sent rather than the screen's
     * own state. A missing userData counts as not played.
     */
    private fun played(id: String) = runBlocking { api.getItemDetails(id) }!!.userData?.played == true

    /**
     * Bundle.get is deprecated, hence the suppression.
     */
    @Suppress("DEPRECATION")
    private fun assertPlayerStarted(screen: Screen, expected: Intent) {
        assertEquals(screen.show(), "JellyfinVideoPlayerActivity", screen.activity.javaClass.simpleName)
        val extras = screen.activity.intent.extras!!
        // Only the keys the expected intent carries are compared, so extras the screen adds beyond
        // them pass. The key is the failure message, naming the extra that differs.
        for (key in expected.extras!!.keySet()) assertEquals(key, expected.extras!!.get(key), extras.get(key))
    }

    @Test
    fun showsTheSeasonsAndEpisodesAndSwitchesSeason() {
        val screen = open()
        assertTrue(screen.show(), screen.waitFor("*The Tide Turns"))
        assertTrue(screen.texts().containsAll(listOf("Season 1", "Season 2", "Lantern Keeper", "Harbor Lights")))
        // The series' trailer on TMDB, in the episode's audio language.
        assertTrue(screen.show(), screen.waitFor("(Watch Trailer)"))
        screen.click("Season 2")
        // Switching season replaces the episode list, so Season 1's first episode must no longer
        // be shown.
        assertTrue(screen.show(), screen.waitFor("Return to Harbor"))
        assertTrue(screen.texts().contains("Last Light"))
        assertFalse(screen.texts().any { "The Tide Turns" in it })
    }

    @Test
    fun failedRequestsLeaveTheSeriesShown() {
        val series = runBlocking { api.getItemDetails(HARBOR_LIGHTS) }!!
        stub.stop()  // the details and seasons requests fail
        screen = Screen(SeriesDetailsActivity::class.java, SeriesDetailsActivity.createIntent(TestApp.context, series, true, null))
        // With the server down, the screen still opens from the item in the intent and reports
        // that no episodes loaded.
        assertTrue(screen.show(), screen.waitFor("No episodes available"))
        // A second more lets any late failure close or replace the activity. The dump must still
        // start with this activity's header.
        screen.wait(1.0)
        assertTrue(screen.show(), screen.show().startsWith("== SeriesDetailsActivity") && "Harbor Lights" in screen.texts())
    }

    @Test
    fun opensOnTheGivenEpisodeOfAnotherSeason() {
        // Last Light is in Season 2, so the screen must open that season with Last Light as the
        // starred entry, next to Season 2's other episode.
        val screen = open(initialEpisodeId = LAST_LIGHT)
        assertTrue(screen.show(), screen.waitFor("*Last Light"))
        assertTrue(screen.texts().contains("Return to Harbor"))
    }

    @Test
    @Config(shadows = [RealTimeAudioTrack::class])  // sound plays with the clock, so the episode stops part-way
    fun playStartsThePlayerAndAStartedEpisodeAsksWhereToStart() {
        // Records 60 s of progress on Lantern Keeper before the screen opens: 600,000,000 ticks at
        // 10,000,000 ticks per second is 60 s, which the dialog shows as 1:00.
        runBlocking { api.reportPlaybackProgress(LANTERN_KEEPER, 600_000_000L, false) }
        val screen = open()
        assertTrue(screen.waitFor("*The Tide Turns"))
        assertTrue(screen.show(), "(Play)" in screen.texts())
        // Center on Play starts the first episode from position 0 with no subtitle choice.
        screen.press("center")
        assertPlayerStarted(screen, JellyfinVideoPlayerActivity.createIntent(TestApp.context, TIDE_TURNS, 0L, null))
        assertTrue(screen.waitUntil { playerOf(screen).currentPosition > 0 })  // it plays a moment
        screen.press("back")
        assertTrue(screen.show(), screen.waitFor("(Resume)"))  // the position the player reported, without reopening the series
        // Right moves focus to Lantern Keeper, whose saved progress makes center offer a resume
        // choice.
        screen.press("right")
        screen.press("center")
        assertTrue(screen.show(), screen.waitFor("Resume (1:00)"))
        // Stored just before choosing. The player intent must carry subtitle track 3 together with
        // the 60,000 ms position (60 s).
        AppSettings(TestApp.context).setSubtitlePreference(LANTERN_KEEPER, 3)
        screen.click("Resume (1:00)")
        assertPlayerStarted(screen, JellyfinVideoPlayerActivity.createIntent(TestApp.context, LANTERN_KEEPER, 60_000L, 3))
    }

    @Test
    fun marksAnEpisodeWatchedAndFromItsMenuUnwatched() {
        val screen = open()
        assertTrue(screen.waitFor("*The Tide Turns"))
        screen.click("Mark as Watched")
        // The watched state is confirmed on the server first. Only then must the button label and
        // the (Watched) badge change.
        assertTrue(screen.waitUntil { played(TIDE_TURNS) })
        assertTrue(screen.show(), screen.waitFor("Mark as Unwatched"))
        assertTrue(screen.show(), screen.waitFor("(Watched)"))
        // Hold OK on the focused card for the menu.
        screen.activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        // The one-second gap between key down and key up is what makes this a long press.
        screen.wait(1.0)
        screen.activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        screen.settle()
        // The card's menu offers unwatching along with the audio and subtitle choices.
        assertTrue(screen.show(), screen.texts().containsAll(listOf("Mark as Unwatched", "Audio", "Subtitles")))
        screen.click("Mark as Unwatched")
        assertTrue(screen.waitUntil { !played(TIDE_TURNS) })
        assertTrue(screen.show(), screen.waitFor("Mark as Watched"))
    }

    @Test
    fun audioDialogListsTheTracksAndKeepsTheChoice() {
        val screen = open()
        assertTrue(screen.waitFor("*The Tide Turns"))
        screen.click("Audio")
        assertTrue(screen.show(), screen.waitFor("French - AC3 - 5.1"))
        assertTrue(screen.texts().containsAll(listOf("Select Audio Track", "English - AAC - Stereo", "aac", "ac3")))
        screen.click("French - AC3 - 5.1")
        // Choosing the French track stores 2 as the episode's audio preference and closes the
        // dialog.
        assertEquals(2, AppSettings(TestApp.context).getAudioPreference(TIDE_TURNS))
        assertFalse(screen.texts().contains("Select Audio Track"))
    }

    @Test
    fun subtitleDialogListsServerStreamsAndDownloadsFromOpenSubtitles() {
        val screen = open()
        assertTrue(screen.waitFor("*The Tide Turns"))
        screen.click("Subtitles")
        assertTrue(screen.show(), screen.waitFor("Spanish - SRT - External"))
        assertTrue(screen.texts().containsAll(listOf("English - SUBRIP", "External")))
        // Opening the dialog made the screen ask the stub to refresh this one episode.
        assertEquals(listOf(TIDE_TURNS), stub.refreshedItems)
        screen.click("Download Subtitles")
        assertTrue(screen.show(), screen.waitFor("Harbor.Lights.S01E01.1080p.BluRay"))
        // The search asks in the device's language: the French file is not offered.
        assertEquals(2, screen.texts().count { it.startsWith("Harbor.Lights.S01E01") })
        screen.click("Harbor.Lights.S01E01.720p.WEB")
        assertTrue(screen.waitUntil { !screen.texts().contains("Select Subtitles") })
        // Only the chosen file, id 7001, is downloaded. The saved entry records its language and
        // release, and its file holds the subtitle text.
        assertEquals(listOf(7001L), subtitles.downloads)
        val saved = OpenSubtitlesApi.getDownloadedSubtitles(TestApp.context, TIDE_TURNS).single()
        assertEquals("en" to "Harbor.Lights.S01E01.720p.WEB", saved.language to saved.release)
        assertTrue(File(saved.filePath).readText().contains("The lamps are out again."))
        screen.click("Subtitles")
        // Reopening the dialog lists the file as already downloaded.
        assertTrue(screen.show(), screen.waitFor("Harbor.Lights.S01E01.720p.WEB (Downloaded)"))
    }

    @Test
    fun subtitleSearchWithoutResultsAndAFailedDownload() {
        val screen = open()
        assertTrue(screen.waitFor("*The Tide Turns"))
        // Two presses right move focus to the third episode card, for which the subtitle search
        // finds nothing.
        screen.press("right")
        screen.press("right")
        screen.click("Subtitles")
        screen.click("Download Subtitles")
        assertTrue(screen.show(), screen.waitFor("No results"))
        screen.click("Close")
        // Left returns to the second episode, whose subtitle search does have results.
        screen.press("left")
        // The wrong password is set only now: the search still lists files, and only the sign-in
        // for the download fails. The error reaches the user as a toast, and nothing is downloaded
        // or saved.
        AppSettings(TestApp.context).openSubtitlesPassword = "wrong"
        screen.click("Subtitles")
        screen.click("Download Subtitles")
        assertTrue(screen.waitFor("Harbor.Lights.S01E02.720p.WEB"))
        screen.click("Harbor.Lights.S01E02.720p.WEB")
        assertTrue(screen.waitUntil { ShadowToast.getTextOfLatestToast() == "Error, invalid username/password" })
        assertTrue(subtitles.downloads.isEmpty() && OpenSubtitlesApi.getDownloadedSubtitles(TestApp.context, LANTERN_KEEPER).isEmpty())
    }

    /**
     * Ids of the stub's series and episodes.
     */
    companion object {
        const val HARBOR_LIGHTS = "c1000000000000000000000000000001"
        const val TIDE_TURNS = "c3000000000000000000000000000111"
        const val LANTERN_KEEPER = "c3000000000000000000000000000112"
        const val LAST_LIGHT = "c3000000000000000000000000000122"
    }
}
