/*
 * Exercises the app's Jellyseerr flows (discover rows, details, search and requests) against a
 * Jellyfin test server and a Jellyseerr test server. Each test starts from a fresh database,
 * logged in to Jellyfin, with AppSettings pointed at the Jellyseerr server by URL and API key; one
 * test also switches to cookie auth with credentials. Most tests reach the Discover tab through
 * discover(), then click cards and watch texts and toasts. The Jellyseerr server keeps requests
 * for the rest of the test, so reopening an item shows it Pending.
 */
package com.cyteria.elefin

import android.os.Looper
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyseerr.JellyseerrAuthType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.server.JellyseerrStub
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h1500dp")
class JellyseerrTest {
    private val stub = TestApp.jellyfin()
    private val seerr = JellyseerrStub(File("stubs/data/jellyseerr.json")).start()
    private val settings = AppSettings(TestApp.context)

    @Before fun setUp() {
        TestApp.freshDatabase()
        TestApp.logIn(stub)
        settings.jellyseerrUrl = seerr.url
        settings.jellyseerrApiKey = seerr.apiKey
    }

    @After fun stop() {
        stub.stop(); seerr.stop()
        // After the servers stop, the main looper is idled twenty times, 15 ms apart, so work the
        // app still posts runs now and not inside the next test.
        repeat(20) { Thread.sleep(15); shadowOf(Looper.getMainLooper()).idle() }
    }

    /** The Discover tab of the library [library] ("Movies" or "Shows"), once its rows are there. */
    private fun discover(library: String): Screen = Screen(MainActivity::class.java).apply {
        // Polls up to 149 times at 0.2 s, about 30 s, for the library button, then clicks whether
        // or not it appeared.
        var tries = 0
        while (library !in texts() && ++tries < 150) wait(0.2)  // the library's own button, not a row title
        click(library)
        assertTrue(show(), waitFor("Discover"))
        click("Discover")
        assertTrue(show(), waitFor("Upcoming"))
    }

    @Test
    fun movieRowsComeInOrderAndFocusNearARowsEndLoadsTheNextPage() {
        val screen = discover("Movies")
        // Trending is the first row, and a movie may appear in more than one row.
        screen.assertInOrder("🔥 Trending", "(Copper Skies)", "(The Glass Archive)", "(Deep Field)", "(Far Meridian)",
            "Popular", "(Copper Skies)", "Upcoming", "(Lantern Festival)", "(Far Meridian)", "(The Last Cartographer)")
        screen.press("down")
        // Down enters the first row. Thirteen steps right, with 0.2 s after each, give the next
        // page time to arrive as focus nears the row's end.
        repeat(13) { screen.press("right"); screen.wait(0.2) }
        assertTrue(screen.show(), screen.texts().contains("*(Night Ferry)"))  // the last of page 2
    }

    @Test
    fun aMovieTheLibraryHoldsOpensItsDetails() {
        val screen = discover("Movies")
        // A discovered movie that the Jellyfin library already holds opens the Jellyfin details
        // activity, checked by its director line and its class.
        screen.click("Signal Lost")
        assertTrue(screen.show(), screen.waitFor("Director: June Halvorsen"))
        assertEquals(MovieDetailsActivity::class.java, screen.activity.javaClass)
    }

    @Test
    fun anotherMovieIsRequestedAndThenShowsAsPending() {
        val screen = discover("Movies")
        screen.click("Copper Skies")
        // The details must show *Request before the center press, because that press is meant to
        // act on it.
        assertTrue(screen.show(), screen.waitFor("Iris Calder"))  // the cast of the details
        assertTrue(screen.show(), screen.waitFor("*Request"))
        screen.press("center")
        assertTrue(screen.show(), screen.waitFor("Requested"))
        assertEquals("Copper Skies has been requested!", ShadowToast.getTextOfLatestToast())
        // Going back to Discover and reopening the movie shows that the server now holds the
        // request as Pending.
        screen.press("back")
        assertTrue(screen.show(), screen.waitFor("Upcoming"))
        screen.click("Copper Skies")
        assertTrue(screen.show(), screen.waitFor("Pending"))
    }

    @Test
    fun aRequestTheServerRefusesShowsItsMessage() {
        val screen = discover("Movies")
        screen.click("The Glass Archive")
        assertTrue(screen.show(), screen.waitFor("*Request"))
        // Someone else asks for it first.
        val body = """{"mediaType":"movie","mediaId":910002}""".toRequestBody("application/json".toMediaType())
        // A direct API call with the server's key creates the same request first, so the app's own
        // request is then refused; 201 confirms the first request was created.
        OkHttpClient().newCall(Request.Builder().url("${seerr.url}/api/v1/request").header("X-Api-Key", seerr.apiKey).post(body).build())
            .execute().use { assertEquals(201, it.code) }
        screen.press("center")
        // The server's refusal message appears on screen and, with a prefix, in the toast.
        assertTrue(screen.show(), screen.waitFor("Request for this media already exists."))
        assertEquals("Failed to request: Request for this media already exists.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSearchHitOpensItsJellyseerrPageWhereItIsRequested() {
        val screen = Screen(MainActivity::class.java)
        assertTrue(screen.show(), screen.waitFor("(Search)"))
        screen.click("Search")
        assertTrue(screen.show(), screen.waitFor("Type to search"))
        screen.typeInto("Search your library and Jellyseerr", "glass")
        assertTrue(screen.show(), screen.waitFor("The Glass Archive"))
        // Down moves from the search field to the hits, and center opens one; the expected
        // description shows it is the Jellyseerr page.
        screen.press("down")
        screen.press("center")
        assertTrue(screen.show(), screen.waitFor("A librarian finds a book that writes itself."))
        screen.click("Request")
        assertTrue(screen.show(), screen.waitFor("Request Pending"))  // the details, loaded again
        assertEquals("Request sent successfully!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aShowsSeasonIsRequestedAloneAndAShowTheLibraryHoldsOpens() {
        // This test alone runs with cookie auth and credentials, set in AppSettings before the
        // screen opens.
        settings.jellyseerrAuthType = JellyseerrAuthType.COOKIE
        settings.jellyseerrUsername = "alice"
        settings.jellyseerrPassword = "secret"
        val screen = discover("Shows")
        screen.assertInOrder("🔥 Trending", "(Salt Roads)", "(Harbor Lights)", "Popular", "Upcoming", "(Lanterns of Vell)")
        screen.click("Salt Roads")
        assertTrue(screen.show(), screen.waitFor("Season 3"))
        // Clicking one season requests that season alone.
        screen.click("Season 2")
        assertTrue(screen.show(), screen.waitFor("Requested"))
        assertEquals("Season 2 requested!", ShadowToast.getTextOfLatestToast())
        screen.press("back")
        assertTrue(screen.show(), screen.waitFor("Upcoming"))
        screen.click("Salt Roads")
        assertTrue(screen.show(), screen.waitFor("Pending"))
        // In screen order only season 2 is Pending, while seasons 1 and 3 still offer Request; the
        // leading * is stripped so a focused button matches too.
        assertEquals(listOf("Request", "Pending", "Request"), screen.texts().map { it.trimStart('*') }.filter { it == "Request" || it == "Pending" })
        screen.press("back")
        assertTrue(screen.show(), screen.waitFor("Upcoming"))
        // A show that the Jellyfin library holds opens the Jellyfin series details, checked by its
        // class.
        screen.click("Harbor Lights")
        assertTrue(screen.show(), screen.waitFor("Season 2"))
        assertEquals(SeriesDetailsActivity::class.java, screen.activity.javaClass)
    }
}
