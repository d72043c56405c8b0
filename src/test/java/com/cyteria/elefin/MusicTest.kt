/*
 * These tests run the music activity under Robolectric against a Jellyfin stub server built from a
 * JSON data file. They read the screen through Screen and the player through PlayerConnection.
 * Each test first logs in, which starts the stub and stores its session. It then clicks through
 * the screens and checks the order of the visible texts or the track names in the queue. After
 * every test, stop releases the player, runs the main looper and stops the stub, so a test that
 * never calls logIn would fail there on the unset stub.
 */
package com.cyteria.elefin

import android.os.Looper
import com.cyteria.elefin.jellyfin.JellyfinConfig
import com.cyteria.elefin.music.player.PlayerConnection
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.JellyfinStub
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])  // a track plays with the clock, not at once
class MusicTest {
    private val data = File("stubs/data/jellyfin.json")
    private lateinit var stub: JellyfinStub

    private fun logIn(file: File = data) {
        stub = JellyfinStub(file).start()
        TestApp.logIn(stub)
    }

    /**
     * Waits for condition with waitUntil's default limit, then fails through check with the
     * screen's text if it never held.
     */
    private fun Screen.until(what: String, condition: () -> Boolean) = check(waitUntil(done = condition)) { "$what never came: ${show()}" }

    /**
     * Track names in the player's queue, in play order.
     */
    private fun queue() = PlayerConnection.queue.map { it.name }

    @After
    fun stop() {
        // PlayerConnection is reached statically, so its queue would otherwise carry over into the
        // next test.
        PlayerConnection.release()
        // Let Compose take that change now: a dispatch still queued when the test ends would stall the next test's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        stub.stop()
    }

    @Test
    fun homeTabsListTheLibrarysAlbumsAndArtists() {
        logIn()
        val screen = Screen(MusicActivity::class.java)
        val albums = setOf("Salt and Signal", "Undertow", "Glass Weather")
        assertTrue(screen.show(), screen.waitFor("Recently Added"))
        assertEquals(listOf("Undertow", "Glass Weather", "Salt and Signal"), screen.texts().filter { it in albums })
        screen.click("Albums")
        // The Albums tab lists the albums by name, unlike home's order above.
        assertEquals(listOf("Glass Weather", "Salt and Signal", "Undertow"), screen.texts().filter { it in albums })
        screen.click("Artists")
        assertEquals(listOf("Amaya Stone", "The Low Tides"), screen.texts().filter { it == "Amaya Stone" || it == "The Low Tides" })
    }

    @Test
    fun anAlbumPlaysFromTheChosenTrackAndNextMovesOn() {
        logIn()
        val screen = Screen(MusicActivity::class.java)
        screen.waitFor("Recently Added")
        screen.click("Albums")
        screen.click("Salt and Signal")
        assertTrue(screen.show(), screen.waitFor("3 tracks"))
        screen.click("Salt and Signal")  // the second track, below the album's own title
        assertEquals(listOf("Breakwater", "Salt and Signal", "Harbour Bells"), queue())
        assertEquals("Salt and Signal", PlayerConnection.currentTrack?.name)
        PlayerConnection.togglePlayPause()  // the stand-in's tracks last a second: hold this one
        screen.press("back")
        assertTrue(screen.show(), "Now Playing: Salt and Signal" in screen.texts())
        screen.click("Next")
        assertTrue(screen.show(), "Now Playing: Harbour Bells" in screen.texts())
        screen.click("Now Playing: Harbour Bells")
        screen.click("Queue")
        assertTrue(screen.show(), screen.texts().containsAll(listOf("1", "Breakwater", "3", "Harbour Bells")))
    }

    @Test
    fun playAllKeepsAlbumOrderAndShufflePlaysEveryTrackOfEveryAlbum() {
        logIn()
        val screen = Screen(MusicActivity::class.java)
        screen.waitFor("Recently Added")
        screen.click("Artists")
        screen.click("The Low Tides")
        assertTrue(screen.show(), screen.waitFor("Harbour Bells"))  // the popular tracks come last
        val all = listOf("Undertow", "Low Water", "Breakwater", "Salt and Signal", "Harbour Bells")
        screen.click("Play All")
        // The queue fills only after the stub answers, so the check waits for it rather than
        // reading it at once.
        screen.until("play all") { queue().isNotEmpty() }
        assertEquals(all, queue())
        // Emptying the player here means the shuffle's wait below sees the new queue and not the
        // one Play All left.
        PlayerConnection.release()
        screen.click("Shuffle")
        screen.until("shuffle") { queue().isNotEmpty() }
        // Shuffle's order varies, so only the set of tracks is compared, by sorting both lists.
        assertEquals(all.sorted(), queue().sorted())
    }

    @Test
    fun homeSaysWhenTheLibraryHasNoMusicOrCannotBeRead() {
        val json = JsonParser.parseString(data.readText()).asJsonObject
        val items = json["Items"].asJsonArray
        // Every artist, album and track item is removed, leaving a library with no music. toList
        // copies the array first, so removing items does not disturb the loop.
        items.toList().filter { it.asJsonObject["Type"].asString in setOf("MusicArtist", "MusicAlbum", "Audio") }.forEach(items::remove)
        logIn(File.createTempFile("jellyfin", ".json").apply { deleteOnExit(); writeText(json.toString()) })
        assertTrue(Screen(MusicActivity::class.java).waitFor("No music in this library"))

        // With a token the stub rejects, the same home screen shows the HTTP error instead of the
        // empty message.
        JellyfinConfig(RuntimeEnvironment.getApplication()).accessToken = "expired"
        assertTrue(Screen(MusicActivity::class.java).waitFor("Could not load music: HTTP 401"))
    }
}
