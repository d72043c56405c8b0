package com.cyteria.elefin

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
import org.robolectric.annotation.Config
import stubs.server.JellyfinStub
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h2400dp")
class TvShowsLibraryTest {
    private var stub = TestApp.jellyfin()
    private lateinit var screen: Screen

    @Before fun fresh() = TestApp.freshDatabase()
    @After fun stop() {
        if (::screen.isInitialized) screen.wait(1.5)  // let the delayed highlight end before the next test
        stub.stop()
    }

    /** Reports a paused position of [itemId] as the player does. */
    private fun resume(itemId: String) =
        TestApp.post(stub, "Sessions/Playing/Progress", """{"ItemId":"$itemId","PositionTicks":20000000000}""")

    /** Home, then the TV library from the top bar, once its rows are in. */
    private fun openShows(): Screen {
        screen = Screen(MainActivity::class.java)
        assertTrue(screen.show(), screen.waitFor("Music"))  // the library buttons of the top bar
        screen.click("Shows")
        assertTrue(screen.show(), screen.waitFor("Top Rated TV Shows"))
        return screen
    }

    @Test
    fun rowsAndSeriesGridOfTheLibraryOpenTheirItems() {
        TestApp.logIn(stub)
        resume(LANTERN_KEEPER)
        openShows()
        screen.assertInOrder(
            "Continue Watching", "(Lantern Keeper)", "Recently Released Episodes", "(Legend)", "(Scale Model)", "(Contour Lines)",
            "Recently Added Shows", "(Orbit Street)", "(Velvet Quarry)", "(The Cartographers)", "(Brass Comets)", "(Kettle Creek)",
            "(Harbor Lights)", "Start Watching", "Top Rated TV Shows", "(Orbit Street)", "(Harbor Lights)", "(Kettle Creek)",
            "(The Cartographers)", "(Brass Comets)", "(Velvet Quarry)",
        )
        // Start watching: every show not yet watched to the end, in random order.
        val start = screen.texts().dropWhile { it != "Start Watching" }.drop(1).takeWhile { it.startsWith("(") }
        assertEquals(SHOWS.map { "($it)" }.toSet(), start.toSet())

        // An episode opens its details page, a show its seasons.
        screen.click("Lantern Keeper")
        assertEquals(screen.show(), "MovieDetailsActivity", screen.activity.javaClass.simpleName)
        screen.press("back")
        screen.click("Kettle Creek")
        assertEquals(screen.show(), "SeriesDetailsActivity", screen.activity.javaClass.simpleName)
        assertEquals("Kettle Creek", screen.activity.intent.getStringExtra("item")!!.let { JSONObject(it).getString("Name") })
        screen.press("back")

        // The library tab: only the series, by sort name, five to a row with the title under each card.
        screen.click("Library")
        assertTrue(screen.show(), screen.waitFor("Velvet Quarry"))
        screen.assertInOrder("(Brass Comets)", "(The Cartographers)", "(Harbor Lights)", "(Kettle Creek)", "(Orbit Street)",
            "Brass Comets", "The Cartographers", "Harbor Lights", "Kettle Creek", "Orbit Street", "(Velvet Quarry)", "Velvet Quarry")
        assertFalse(screen.show(), screen.texts().any { it == "(Lantern Keeper)" || it == "(Season 1)" })
    }

    @Test
    fun genreRowsShowTheLibrarysTvGenres() {
        TestApp.logIn(stub)
        openShows()
        // The library's genres that are TV genres, five here, each a row of its shows by name; the others are left out.
        val genres = mapOf(
            "Drama" to listOf("Harbor Lights", "Orbit Street", "Velvet Quarry"), "Mystery" to listOf("Harbor Lights", "Kettle Creek"),
            "Comedy" to listOf("Brass Comets", "The Cartographers"), "Animation" to listOf("Brass Comets"),
            "Crime" to listOf("Kettle Creek", "Velvet Quarry"),
        )
        for (genre in genres.keys) assertTrue(screen.show(), screen.waitFor(genre))
        for ((genre, shows) in genres) screen.assertInOrder(genre, *shows.map { "($it)" }.toTypedArray(), next = true)
        assertFalse(screen.show(), "Adventure" in screen.texts() || "Science Fiction" in screen.texts())
    }

    @Test
    fun refreshReloadsTheRows() {
        TestApp.logIn(stub)
        openShows()
        assertFalse(screen.show(), "Continue Watching" in screen.texts())
        resume(FOG_LINE)
        screen.click("Refresh")
        assertTrue(screen.show(), screen.waitFor("(Fog Line)"))
        screen.assertInOrder("Continue Watching", "(Fog Line)", "Recently Released Episodes")
        assertTrue(screen.show(), screen.waitFor("(Refresh)"))
    }

    /** Restarts the stand-in with 26 more series, Aa Story to Zz Story, so that every row is full and wider than the screen. */
    private fun withManySeries() {
        stub.stop()
        val data = JSONObject(File("stubs/data/jellyfin.json").readText())
        for (c in 'A'..'Z') {
            data.getJSONArray("Items").put(JSONObject(mapOf("Id" to "c9" + c.code.toString(16).padStart(30, '0'), "Name" to "$c${c.lowercaseChar()} Story",
                "Type" to "Series", "ParentId" to SHOWS_LIBRARY, "Genres" to JSONArray(listOf("Drama")))))
        }
        stub = JellyfinStub(File.createTempFile("jellyfin", ".json").apply { deleteOnExit(); writeText(data.toString()) }).start()
    }

    @Test
    @Config(qualifiers = "w960dp-h2400dp")
    fun aRowAppearingAboveLeavesEachRowItsOwnScroll() {
        withManySeries()
        TestApp.logIn(stub)
        openShows()
        val newestShow = screen.texts().dropWhile { it != "Recently Added Shows" }[1]
        // Start Watching scrolled to its end, then a show opened from there; an episode is paused meanwhile.
        repeat(3) { screen.press("down") }
        val firstToStart = screen.texts().dropWhile { it != "Start Watching" }[1]
        repeat(9) { screen.press("right") }
        assertFalse(screen.show(), screen.texts().dropWhile { it != "Start Watching" }[1] == firstToStart)
        screen.press("center")
        assertEquals(screen.show(), "SeriesDetailsActivity", screen.activity.javaClass.simpleName)
        resume(LANTERN_KEEPER)
        screen.press("back")
        // Continue Watching comes in on top; Recently Added Shows, now in Start Watching's place, still opens on its newest show.
        assertTrue(screen.show(), screen.waitFor("Continue Watching"))
        screen.assertInOrder("Recently Added Shows", newestShow, next = true)
    }

    @Test
    @Config(qualifiers = "w1280dp-h1000dp")
    fun aLetterJumpsTheGridToItsFirstRow() {
        withManySeries()
        TestApp.logIn(stub)
        openShows()
        screen.click("Library")
        assertTrue(screen.show(), screen.waitFor("Aa Story"))
        assertFalse(screen.show(), "Zz Story" in screen.texts())
        screen.click("T")  // the first series sorted under T; The Cartographers sorts under C
        assertTrue(screen.show(), screen.waitFor("Tt Story", 5.0))
        screen.click("Z")
        assertTrue(screen.show(), screen.waitFor("Zz Story", 5.0))
        assertFalse(screen.show(), "Aa Story" in screen.texts())
    }

    companion object {
        const val SHOWS_LIBRARY = "f1000000000000000000000000000002"
        const val LANTERN_KEEPER = "c3000000000000000000000000000112"
        const val FOG_LINE = "c3000000000000000000000000000113"
        val SHOWS = listOf("Harbor Lights", "The Cartographers", "Brass Comets", "Kettle Creek", "Orbit Street", "Velvet Quarry")
    }
}
