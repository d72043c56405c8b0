/*
 * Drives MainActivity's home screen under Robolectric against a Jellyfin test server. Each test
 * logs in, sometimes seeds watch state through TestApp.post, then opens a Screen and checks the
 * texts it reports, in order, after key presses and clicks. Every test starts from a fresh
 * database and stops the server afterwards. Rows only reflect server state that exists when they
 * load, so state seeded after the screen opens needs Refresh before it shows.
 */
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
import org.robolectric.shadows.ShadowToast
import stubs.server.JellyfinStub
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * A var because the grid test replaces it with a server built from altered data; stop() stops
     * whichever server is current at that point.
     */
    private var stub = TestApp.jellyfin()

    @Before fun fresh() = TestApp.freshDatabase()
    @After fun stop() = stub.stop()

    /** Sends what the player and the watched toggle send, as the logged-in user. */
    private fun resume(itemId: String, ticks: Long) =
        TestApp.post(stub, "Sessions/Playing/Progress", """{"ItemId":"$itemId","PositionTicks":$ticks}""")

    @Test
    @Config(qualifiers = "w960dp-h1500dp")
    fun rowsShowTheUsersItemsInOrderAndOpenThem() {
        val config = TestApp.logIn(stub)
        // Positions are in Jellyfin ticks of 100 ns, so 20_000_000_000 ticks is 2000 s of partial
        // progress, which the expected Continue Watching row below depends on.
        resume(SIGNAL_LOST, 20_000_000_000)
        // Marks the item played on the server before the screen opens; the expected Next Up card
        // below depends on this state.
        TestApp.post(stub, "Users/${config.userId}/PlayedItems/$TIDE_TURNS")
        val screen = Screen(MainActivity::class.java)
        // Waiting for the last row title means every earlier row has arrived before the order
        // check; show() only supplies the failure message.
        assertTrue(screen.show(), screen.waitFor("Recently Added Episodes"))  // the last row the home screen fetches
        screen.assertInOrder(
            "Continue Watching", "(Signal Lost)", "Next Up", "(Lantern Keeper)",
            "Recently Added Movies", "(Deep Field)", "(Zero Hour Run)", "(Little Engines)", "(Signal Lost)",
            "Recently Added Shows", "(The Cartographers)", "(Harbor Lights)",
            "Recently Added Episodes", "(Legend)", "(Scale Model)",
            "Recently Released Movies", "(Deep Field)", "(Signal Lost)", "(Little Engines)",
        )

        // Focus starts on the top bar; each card it reaches names itself at the top of the screen.
        screen.press("down")
        screen.assertInOrder("Signal Lost", "Continue Watching", "*(Signal Lost)")
        screen.press("down")
        screen.assertInOrder("Lantern Keeper", "Next Up", "*(Lantern Keeper)")
        // Center on the Next Up card starts the player directly, while the clicks below on a movie
        // or a series open their details activities instead.
        screen.press("center")
        assertEquals("JellyfinVideoPlayerActivity", screen.activity.javaClass.simpleName)
        // Each back returns to the home screen, so the next click can find its card there.
        screen.press("back")

        screen.click("Deep Field")
        assertEquals("MovieDetailsActivity", screen.activity.javaClass.simpleName)
        screen.press("back")
        screen.click("Harbor Lights")
        assertEquals("SeriesDetailsActivity", screen.activity.javaClass.simpleName)
        screen.press("back")
        // Music is a library button in the top bar and opens an activity of its own.
        screen.click("Music")
        assertEquals("MusicActivity", screen.activity.javaClass.simpleName)
    }

    @Test
    fun refreshScansThenReloadsAndClearCacheEmptiesTheImageCache() {
        val config = TestApp.logIn(stub)
        val screen = Screen(MainActivity::class.java)
        assertTrue(screen.show(), screen.waitFor("Recently Added Movies"))
        // No item has progress yet, so the Continue Watching row must be absent at first.
        assertFalse(screen.show(), "Continue Watching" in screen.texts())

        // 10_000_000_000 ticks is 1000 s. It is posted after the rows have loaded, so it only
        // appears once Refresh reloads them.
        resume(PAPER_MOONS, 10_000_000_000)
        screen.click("Refresh")
        assertTrue(screen.show(), screen.waitFor("(Paper Moons)"))
        screen.assertInOrder("Continue Watching", "(Paper Moons)", "Recently Added Movies")
        // (Refresh) showing again is taken as the end of the refresh, after which exactly one
        // library scan must have reached the server.
        assertTrue(screen.show(), screen.waitFor("(Refresh)"))
        assertEquals(1, stub.libraryScans)

        screen.click("Clear cache")
        // Gives the cache clearing half a second before the latest toast is read.
        screen.wait(0.5)
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anUnreachableServerLeavesTheRowsEmptyAndBackAsksBeforeExiting() {
        // Nothing listens on port 1 of the loopback address, so every request the home screen
        // makes fails.
        TestApp.logIn(stub).serverUrl = "http://127.0.0.1:1"
        val screen = Screen(MainActivity::class.java)
        // With failing requests there is no text to wait for, so a fixed second passes. Then only
        // the top bar remains, with no Recently or Next Up row.
        screen.wait(1.0)
        assertTrue(screen.show(), "(Settings)" in screen.texts() && screen.texts().none { "Recently" in it || "Next Up" in it })
        screen.click("Refresh")
        assertTrue(screen.show(), screen.waitFor("(Refresh)"))

        // Back on the home screen asks before exiting. Cancel keeps the activity open, and Exit
        // finishes it.
        screen.press("back")
        assertTrue(screen.show(), screen.waitFor("Do you want to exit?"))
        screen.click("Cancel")
        assertFalse(screen.show(), "Do you want to exit?" in screen.texts())
        screen.press("back")
        screen.click("Exit")
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    @Config(qualifiers = "w1280dp-h900dp")
    fun anotherKindOfLibraryOpensAsASortableFilterableGrid() {
        // The shared server is stopped and replaced by one that serves a copy of the JSON data
        // with an extra home-videos library; @After stops the replacement.
        stub.stop()
        val data = JSONObject(File("stubs/data/jellyfin.json").readText())
        val items = data.getJSONArray("Items")
        items.put(JSONObject(mapOf("Id" to VIDEOS, "Name" to "Home Videos", "Type" to "CollectionFolder", "CollectionType" to "homevideos")))
        for ((name, added, genre) in listOf(Triple("Beach Day", "2024-03", "Family"), Triple("Attic Finds", "2024-01", "Family"), Triple("Car Trip", "2024-02", "Travel"))) {
            // Each id is the prefix plus the name's 32-bit hash in hex, zero-padded to 30 digits,
            // giving 32 characters that differ per name. The dates run January to March in a
            // different order from the names, so sorting by name and by date gives different
            // orders.
            items.put(JSONObject(mapOf("Id" to "e9" + name.hashCode().toUInt().toString(16).padStart(30, '0'), "Name" to name, "Type" to "Movie",
                "ParentId" to VIDEOS, "DateCreated" to "$added-01T00:00:00.0000000Z", "Genres" to JSONArray(listOf(genre)))))
        }
        // JellyfinStub takes a file, so the altered data goes to a temp file that is deleted when
        // the JVM exits.
        stub = JellyfinStub(File.createTempFile("jellyfin", ".json").apply { deleteOnExit(); writeText(data.toString()) }).start()
        TestApp.logIn(stub)
        val screen = Screen(MainActivity::class.java)
        assertTrue(screen.show(), screen.waitFor("Home Videos"))
        screen.click("Home Videos")
        assertTrue(screen.show(), screen.waitFor("Attic Finds"))
        // Name order comes first. Date Added then puts the newest first: March, February, January.
        screen.assertInOrder("Attic Finds", "Beach Day", "Car Trip")
        screen.click("Date Added")
        screen.assertInOrder("Beach Day", "Car Trip", "Attic Finds")
        // Travel is the genre of a single movie, so it alone must remain.
        screen.click("Travel")
        assertTrue(screen.show(), "Car Trip" in screen.texts() && "Beach Day" !in screen.texts())
        screen.press("back")
        assertTrue(screen.show(), screen.waitFor("Recently Added Movies"))
    }

    companion object {
        /**
         * Item ids from the test server's JSON data. VIDEOS is the library that the grid test
         * adds.
         */
        const val SIGNAL_LOST = "b1000000000000000000000000000002"
        const val PAPER_MOONS = "b1000000000000000000000000000003"
        const val TIDE_TURNS = "c3000000000000000000000000000111"
        const val VIDEOS = "f1000000000000000000000000000009"
    }
}
