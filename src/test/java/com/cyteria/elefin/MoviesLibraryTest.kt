/*
 * Tests the Movies library screen: its recommendation rows, the grid that jumps to a letter, sorts
 * and filters, and an empty library. A test may edit the Items array of the JSON data before
 * openLibrary() writes it to a temp file, starts a Jellyfin test server on it, logs in and clicks
 * Movies. Because of that the server is built inside each test, and stub stays null until then.
 * @After stops a server only if one was started, then idles the main looper so pending work runs
 * before the next test.
 */
package com.cyteria.elefin

import android.os.Looper
import com.cyteria.elefin.jellyfin.JellyfinConfig
import org.json.JSONArray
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
import stubs.server.JellyfinStub
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h900dp")
class MoviesLibraryTest {
    /**
     * Read again for each test instance, so one test's edits never reach another test.
     */
    private val data = JSONObject(File("stubs/data/jellyfin.json").readText())
    private var stub: JellyfinStub? = null

    @Before fun fresh() = TestApp.freshDatabase()
    @After fun stop() {
        stub?.stop()
        repeat(20) { Thread.sleep(15); shadowOf(Looper.getMainLooper()).idle() }
    }

    /** The stand-in on [data] after [change], logged in as alice, with the movies library open. */
    private fun openLibrary(change: (JSONArray) -> Unit = {}): Screen {
        // The change edits the live array before it is serialised, so it decides what the server
        // serves.
        change(data.getJSONArray("Items"))
        stub = JellyfinStub(File.createTempFile("jellyfin", ".json").apply { deleteOnExit(); writeText(data.toString()) }).start()
        TestApp.logIn(stub!!)
        val screen = Screen(MainActivity::class.java)
        assertTrue(screen.show(), screen.waitFor("Music"))  // the library buttons of the top bar
        screen.click("Movies")
        return screen
    }

    /**
     * Every entry of Type Movie in the items, used to learn which genres the library's movies
     * carry.
     */
    private fun movies(items: JSONArray) = (0 until items.length()).map { items.getJSONObject(it) }.filter { it.getString("Type") == "Movie" }

    @Test
    @Config(qualifiers = "w1280dp-h3000dp")
    fun rowsComeInTheLoadersOrderWithFiveGenresAndRefreshReloadsThem() {
        val screen = openLibrary()
        assertTrue(screen.show(), screen.waitFor("Top Unwatched in Movies"))
        // No progress, favourites or played items exist yet, so those rows must be absent.
        assertFalse(screen.show(), "Continue Watching" in screen.texts() || "Favourites in Movies" in screen.texts())
        screen.assertInOrder("Recently Released in Movies", "(Deep Field)", "(Signal Lost)", "(Little Engines)",
            "Recently Added in Movies", "(Deep Field)", "(Zero Hour Run)", "(Little Engines)",
            "Top Unwatched in Movies", "(A Winter Station)", "(Little Engines)", "(The Iron Orchard)")

        // Five genre rows of the library's genres, each holding only movies of its genre.
        val genresOf = movies(data.getJSONArray("Items")).associate { m ->
            "(${m.getString("Name")})" to m.getJSONArray("Genres").let { g -> (0 until g.length()).map { g.getString(it) } }
        }
        // genresOf maps each movie's card text (its name in parentheses) to its genres.
        val texts = screen.texts()
        // Row titles are the texts equal to some movie's genre, and exactly five distinct ones
        // must show.
        val titles = texts.filter { it in genresOf.values.flatten() }
        assertEquals(texts.toString(), 5, titles.distinct().size)
        for (title in titles) {
            // A row is the run of card texts right after its title's first occurrence, up to the
            // first text that is not a movie card; every card in it must carry that genre.
            val row = texts.drop(texts.indexOf(title) + 1).takeWhile { it in genresOf }
            assertTrue("$title: $row", row.isNotEmpty() && row.all { title in genresOf.getValue(it) })
        }

        val user = JellyfinConfig(TestApp.context).userId
        // A favourite, a played item and 2000 s of progress are seeded on the server, and the
        // Refresh below brings in the three rows they feed.
        TestApp.post(stub!!, "Users/$user/FavoriteItems/$NIGHT_FERRY")
        TestApp.post(stub!!, "Users/$user/PlayedItems/$PAPER_MOONS")
        TestApp.post(stub!!, "Sessions/Playing/Progress", """{"ItemId":"$SIGNAL_LOST","PositionTicks":20000000000}""")
        screen.click("Refresh")
        assertTrue(screen.show(), screen.waitFor("Continue Watching") && screen.waitFor("(Refresh)"))  // every row loaded
        screen.assertInOrder("Continue Watching", "(Signal Lost)", "Recently Released in Movies", "Recently Watched in Movies",
            "(Paper Moons)", "Favourites in Movies", "(Night Ferry)")
        screen.click("Night Ferry")
        assertEquals("MovieDetailsActivity", screen.activity.javaClass.simpleName)
    }

    @Test
    fun theGridJumpsToALetterSortsAndFilters() {
        val screen = openLibrary { items ->
            for (c in 'A'..'Y') items.put(JSONObject(mapOf("Id" to "b9%031x".format(c.code), "Name" to "$c Test Film", "Type" to "Movie",
                "ParentId" to MOVIES, "DateCreated" to "2023-01-01T00:00:00.0000000Z", "Genres" to JSONArray(listOf("Documentary")))))
        }
        assertTrue(screen.show(), screen.waitFor("Recently Added in Movies"))
        screen.click("Library")
        assertTrue(screen.show(), screen.waitFor("A Test Film"))
        // In name order A Test Film sorts before A Winter Station, since T comes before W.
        screen.assertInOrder("A Test Film", "A Winter Station", "B Test Film")
        assertFalse(screen.show(), "W Test Film" in screen.texts())

        // From the first row to the letters on its right, then down them: each letter reached jumps the grid.
        screen.press("down")
        repeat(7) { screen.press("right") }
        // The loop stops once *W appears, so it never passes W; 30 presses is only an upper bound.
        repeat(30) { if ("*W" !in screen.texts()) screen.press("down") }
        assertTrue(screen.show(), screen.waitFor("W Test Film"))
        assertFalse(screen.show(), "A Test Film" in screen.texts())

        screen.click("Date Added")
        assertTrue(screen.show(), screen.waitFor("Deep Field"))
        // Date Added reorders the grid, and these four movies must come first, in this order.
        screen.assertInOrder("Deep Field", "Zero Hour Run", "Little Engines", "Signal Lost")
        screen.click("Action")
        assertTrue(screen.show(), "Zero Hour Run" in screen.texts() && "Deep Field" !in screen.texts())
    }

    @Test
    fun anEmptyLibraryShowsNoRowsAndAnEmptyGrid() {
        // Removes every Movie entry, walking indexes from last to first so each removal leaves the
        // indexes still to visit unchanged.
        val screen = openLibrary { items -> (items.length() - 1 downTo 0).filter { items.getJSONObject(it).getString("Type") == "Movie" }.forEach(items::remove) }
        assertTrue(screen.show(), screen.waitFor("Refresh"))
        // No row appears that could be waited for, so a fixed second passes before checking that
        // none came.
        screen.wait(1.0)
        assertTrue(screen.show(), screen.texts().none { " in Movies" in it || it == "Continue Watching" })
        screen.click("Library")
        assertTrue(screen.show(), screen.waitFor("All Genres"))
        // Apart from the top bar's three parenthesised texts, no card text may be present in the
        // empty grid.
        assertTrue(screen.show(), "Sort By" in screen.texts() && screen.texts().none { it.startsWith("(") && it != "(Refresh)" && it != "(Search)" && it != "(Settings)" })
    }

    companion object {
        const val MOVIES = "f1000000000000000000000000000001"
        const val SIGNAL_LOST = "b1000000000000000000000000000002"
        const val PAPER_MOONS = "b1000000000000000000000000000003"
        const val NIGHT_FERRY = "b1000000000000000000000000000006"
    }
}
