/*
 * Checks MovieDetailsActivity against a Jellyfin test server and a TMDB test server. It covers
 * facts, ratings, cast, chapters and related rows, the watched toggle, and the player intent built
 * from resume, track choice and chapters. The api field logs in and points the app's TMDB URL at
 * the test server, and details() reads the server's state behind the screen. Player launches are
 * checked by building the expected intent with createIntent and comparing its component and extras
 * with the intent the current activity holds.
 */
package com.cyteria.elefin

import android.content.Intent
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.screens.fetchTrailerKey
import com.cyteria.elefin.tmdb.TmdbApiService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.server.TmdbStub
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp")
class MovieDetailsTest {
    private val stub = TestApp.jellyfin()
    private val tmdb = TmdbStub(File("stubs/data/tmdb.json")).start()
    /**
     * Fields initialise in order, so this runs after both servers have started; the service object
     * is created before the log-in inside also.
     */
    private val api = JellyfinApiService(TestApp.context).also {
        TestApp.logIn(stub)
        AppSettings(TestApp.context).tmdbApiUrl = tmdb.url
    }

    @After fun stop() {
        stub.stop(); tmdb.stop()
        // Compose's dispatcher posts to the main looper once and waits; Robolectric empties the looper for the next test,
        // so let the work still in flight land and run first, or the next test's effects never run.
        repeat(20) { Thread.sleep(15); shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Opens details the way a list would, passing only the id, name and type the list knows; the
     * last test shows the name is what remains when the server lacks the item.
     */
    private fun open(id: String, name: String = "", type: String = "Movie"): Screen =
        Screen(MovieDetailsActivity::class.java, MovieDetailsActivity.createIntent(TestApp.context, JellyfinItem(id, name, type)))

    /** Waits for [text], giving the first requests of a cold start time to land. */
    private fun Screen.shows(text: String) = assertTrue(show(), waitFor(text, 30.0))

    /**
     * Reads the item's details straight from the server, blocking; !! fails the test if none come
     * back.
     */
    private fun details(id: String) = runBlocking { api.getItemDetails(id) }!!

    /** The same activity and the same extras. */
    private fun assertSameIntent(expected: Intent, actual: Intent) {
        // Compares the target component, then the key set, then each extra by key.
        assertEquals(expected.component, actual.component)
        val keys = expected.extras!!.keySet()
        assertEquals(keys, actual.extras!!.keySet())
        // The key is the assert message, so a mismatch names the extra. get(String) is deprecated
        // but reads an extra of any type.
        @Suppress("DEPRECATION") keys.forEach { assertEquals(it, expected.extras!!.get(it), actual.extras!!.get(it)) }
    }

    @Test
    fun detailsShowFactsRatingsCastChaptersAndRows() {
        val screen = open(IRON, "The Iron Orchard")
        // Three waits for texts from separate loads come before taking a single snapshot of the
        // texts.
        screen.shows("Director: Ravi Lund")
        screen.shows("Similar Movies")
        screen.shows("More movies with Mara Quill")
        val texts = screen.texts()
        for (t in listOf("2019", "1h 58m", "Drama, Romance", "The Iron Orchard: a drama story made up for the test library.",
                "81%", "7.4", "PG-13", "(RottenTomatoesFresh)", "(IMDb)", "Cast", "Mara Quill", "Elsa Varn", "Theo Brandt",
                "Chapters", "Chapter 1", "0:00", "Chapter 2", "25:00", "More movies with Mara Quill", "(Paper Moons)", "(Night Ferry)",
                "(A Winter Station)")) {
            // A leading * is stripped, so an expected text matches with or without it.
            assertTrue("$t in $texts", texts.any { it.trimStart('*') == t })
        }
        assertTrue(texts.any { "The Iron Orchard" in it })
        // The trailer key found on TMDB goes to the video app; with none installed the user is told.
        screen.shows("(Watch Trailer)")
        // With checkActivities(true), Robolectric fails an activity start that nothing resolves,
        // so the trailer launch finds no app and the user gets a toast.
        shadowOf(TestApp.context).checkActivities(true)
        screen.click("Watch Trailer")
        assertEquals("No app can play the trailer (YouTube IronOrchardEn)", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun markWatchedThenUnwatchedChangesTheServersState() {
        val screen = open(IRON, "The Iron Orchard")
        // Each toggle is checked both on screen and in the server's user data through details().
        screen.shows("(Mark as Watched)")
        screen.click("Mark as Watched")
        screen.shows("(Mark as Unwatched)")
        assertTrue(details(IRON).userData!!.played!!)
        assertTrue(screen.texts().contains("Watched"))
        screen.click("Mark as Unwatched")
        screen.shows("(Mark as Watched)")
        assertFalse(details(IRON).userData!!.played!!)
    }

    @Test
    fun resumeStartsThePlayerAtTheSavedPositionWithTheChosenTracks() {
        // 12_000_000_000 ticks is 1200 s, so the button reads Resume (20:00) and the expected
        // intent starts at 1_200_000 ms.
        runBlocking { api.reportPlaybackProgress(IRON, 12_000_000_000L, isPaused = true) }
        val screen = open(IRON, "The Iron Orchard")
        screen.shows("Director: Ravi Lund")
        screen.click("Audio")
        screen.click("French - AC3 - 5.1")
        screen.click("Subtitles")
        screen.shows("English - SUBRIP")
        screen.click("English - SUBRIP")
        screen.click("Play")
        screen.click("Resume (20:00)")
        // As MpvPlayerTest also uses it, createIntent takes the start in ms, then the subtitle
        // index, then the audio index: here the chosen English subtitle is stream 3 and the French
        // audio is stream 2.
        assertSameIntent(
            JellyfinVideoPlayerActivity.createIntent(TestApp.context, IRON, 1_200_000L, 3, 2, "The Iron Orchard"),
            screen.activity.intent,
        )
    }

    @Test
    fun playWithoutSavedPositionStartsAtZeroWithTheDefaultAudio() {
        val screen = open(SIGNAL, "Signal Lost")
        screen.shows("Director: June Halvorsen")
        screen.click("Play")
        // No saved position means a start at 0, no subtitle and audio stream 1.
        assertSameIntent(
            JellyfinVideoPlayerActivity.createIntent(TestApp.context, SIGNAL, 0L, null, 1, "Signal Lost"),
            screen.activity.intent,
        )
    }

    @Test
    fun chapterStartsThePlayerAtItsStart() {
        val screen = open(IRON, "The Iron Orchard")
        screen.shows("Chapter 2")
        screen.click("Chapter 2")
        // Chapter 2 starts at 25:00, which is 1500 s, so the player starts at 1_500_000 ms with
        // the default tracks.
        assertSameIntent(
            JellyfinVideoPlayerActivity.createIntent(TestApp.context, IRON, 1_500_000L, null, 1, "The Iron Orchard"),
            screen.activity.intent,
        )
    }

    @Test
    fun castCardOpensThePersonsFilmography() {
        val screen = open(IRON, "The Iron Orchard")
        screen.shows("Mara Quill")
        screen.click("Mara Quill")
        screen.shows("Born April 12, 1984")
        // Her movies, newest first; her series is not among them.
        screen.shows("2008")
        val texts = screen.texts()
        // Filtering through MOVIES drops every text that is not a movie title, leaving only the
        // filmography's order to compare.
        assertEquals(listOf("The Iron Orchard", "Paper Moons", "Night Ferry"), texts.map { it.trimStart('*') }.filter { it in MOVIES })
        assertFalse(texts.any { "Harbor Lights" in it })
        // A filmography card opens that movie's details, recognised here by its genres.
        screen.click("Paper Moons")
        screen.shows("Comedy, Romance")
    }

    @Test
    fun trailerPrefersTheAudioLanguageAndOfficialTrailers() {
        // fetchTrailerKey is called without the app's screens, so the TMDB base URL is set on
        // TmdbApiService itself.
        TmdbApiService.baseUrl = tmdb.url
        // Passes the item's Tmdb provider id and a fresh state holding null, then returns what
        // that state was left at, which is null when no trailer qualified.
        fun key(id: String) = mutableStateOf<String?>(null).also { k ->
            val item = details(id)
            runBlocking { fetchTrailerKey(item, item.providerIds!!.getValue("Tmdb"), AppSettings(TestApp.context), k) }
        }.value
        assertEquals("IronOrchardEn", key(IRON))
        assertEquals("PaperMoonsFan", key("b1000000000000000000000000000003"))
        assertNull(key(SIGNAL))  // only a Vimeo clip
        assertNull(key("b1000000000000000000000000000005"))  // only a German trailer, English audio
    }

    @Test
    fun anItemTheServerLacksShowsWhatTheListGave() {
        // The server holds no item with this id. After 1.5 s the name from the intent is still
        // shown, and no section that needs server details appears.
        val screen = open("b10000000000000000000000000000ff", "Lost Movie")
        screen.wait(1.5)
        val texts = screen.texts()
        assertTrue(texts.toString(), "Lost Movie" in texts)
        assertFalse(texts.any { it == "Cast" || it == "Chapters" || it.startsWith("Director") })
    }

    companion object {
        /**
         * Item ids from the test server's JSON data. MOVIES lists the titles used to pick movie
         * texts out of a screen.
         */
        const val IRON = "b1000000000000000000000000000001"
        const val SIGNAL = "b1000000000000000000000000000002"
        val MOVIES = setOf("The Iron Orchard", "Paper Moons", "Night Ferry", "Signal Lost", "A Winter Station", "Deep Field")
    }
}
