/*
 * Drives the search screen under Robolectric against a Jellyfin stub and a Jellyseerr stub,
 * checking typed, spoken and blank queries and the merged list of results. Each test starts from a
 * fresh database and a logged-in session, with AppSettings holding the Jellyseerr stub's address
 * and key, and both servers are stopped after it. The screen tests go through openSearch and
 * search, which wait on what the screen shows instead of sleeping a fixed time. The last test
 * calls performSearch directly and reads the item ids and types its callback hands back.
 */
package com.cyteria.elefin

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyseerr.JellyseerrApiService
import com.cyteria.elefin.screens.performSearch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.JellyseerrStub
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val stub = TestApp.jellyfin()
    /**
     * Started while the test instance is built, before fresh runs, so its url and apiKey are ready
     * to store. JUnit builds a new instance for each test, so each test gets its own stub.
     */
    private val seerr = JellyseerrStub(File("stubs/data/jellyseerr.json")).start()

    @Before fun fresh() {
        TestApp.freshDatabase()
        TestApp.logIn(stub)
        // Points the app's Jellyseerr client at the stub before any screen opens, so the searches
        // below reach it.
        AppSettings(TestApp.context).run { jellyseerrUrl = seerr.url; jellyseerrApiKey = seerr.apiKey }
    }

    @After fun stop() { stub.stop(); seerr.stop() }

    private fun openSearch(): Screen {
        val screen = Screen(MainActivity::class.java)
        // screen.show() is the failure message, so a failed wait prints what the screen held at
        // that moment.
        assertTrue(screen.show(), screen.waitFor("(Search)"))
        screen.click("Search")
        assertTrue(screen.show(), screen.waitFor("Type to search"))
        return screen
    }

    /** Types [words] and waits until their search is done. */
    private fun search(screen: Screen, words: String) {
        screen.typeInto("Search your library and Jellyseerr", words)
        var tries = 0
        // The do-while waits at least once, then polls every 0.2 s while "Searching..." is shown,
        // and gives up after 50 tries (about 10 s). It returns without failing, so a search that
        // never finishes is caught by the caller's assertions.
        do screen.wait(0.2) while ("Searching..." in screen.texts() && ++tries < 50)
    }

    @Test
    fun typedWordsListTheLibrarysAndJellyseerrsTitlesAndOpenThem() {
        val screen = openSearch()
        search(screen, "harbor")
        val texts = screen.texts()
        assertTrue(screen.show(), "Return to Harbor" in texts && "Deep Field" !in texts)
        assertEquals(screen.show(), 2, texts.count { it == "Harbor Lights" })  // the library's show and Jellyseerr's

        // The upper-case query must still match "Return to Harbor". Down moves focus from the
        // field into the results, and center opens the focused one, which must be the movie.
        search(screen, "RETURN")
        screen.press("down")
        screen.press("center")
        assertEquals("MovieDetailsActivity", screen.activity.javaClass.simpleName)
        screen.press("back")

        // Up puts focus back on the search field before the next query is typed.
        screen.press("up")
        search(screen, "copper")
        screen.press("down")
        screen.press("center")
        // Copper Skies must be shown, and no text from the earlier query may remain.
        assertTrue(screen.show(), screen.waitFor("Copper Skies") && "Return to Harbor" !in screen.texts())
        screen.press("back")
        // Back must land on the search screen again, recognised by its voice-search button.
        assertTrue(screen.show(), screen.waitFor("(Voice search)"))
    }

    @Test
    fun aVoiceAnswerRunsTheSameSearch() {
        val screen = openSearch()
        screen.click("Voice search")
        // The spoken answer must list both lantern titles, just as typing the words would.
        screen.say("lantern")
        assertTrue(screen.show(), screen.waitFor("Lantern Keeper") && screen.waitFor("Lantern Festival"))
        // The spoken words are also written into the search field, in the form the Screen dump
        // uses for it.
        assertTrue(screen.show(), "*[lantern]" in screen.texts())
    }

    @Test
    fun blankWordsSearchNothingAndUnknownWordsSayNoResults() {
        val screen = openSearch()
        // A query with no hits shows "No results". A whitespace-only query after a real one clears
        // the list back to the hint and does not search.
        search(screen, "zzz")
        assertTrue(screen.show(), "No results" in screen.texts())
        search(screen, "harbor")
        search(screen, "  ")
        assertTrue(screen.show(), "Type to search" in screen.texts())
        assertFalse(screen.show(), screen.texts().any { "Harbor" in it || "Deep Field" in it })
    }

    @Test
    fun jellyseerrHitsCarryTheirTmdbIdAndStayOutWhenLeftOut() = runBlocking {
        val library = JellyfinApiService(TestApp.context)
        val jellyseerr = JellyseerrApiService(TestApp.context)
        var hits = emptyList<JellyfinItem>()
        // With true, Jellyseerr is included, and its hit has the id "jellyseerr_" followed by its
        // TMDB number.
        performSearch("harbor", library, jellyseerr, true) { hits = it }
        assertEquals(setOf(HARBOR_LIGHTS, RETURN_TO_HARBOR, "jellyseerr_900201"), hits.map { it.id }.toSet())
        // The Jellyseerr entry is typed "Series".
        assertEquals("Series", hits.single { it.id == "jellyseerr_900201" }.type)
        // With false, only the two library ids remain.
        performSearch("harbor", library, jellyseerr, false) { hits = it }
        assertEquals(setOf(HARBOR_LIGHTS, RETURN_TO_HARBOR), hits.map { it.id }.toSet())
    }

    /**
     * Ids of the stub's library items that the assertions above expect.
     */
    companion object {
        const val HARBOR_LIGHTS = "c1000000000000000000000000000001"
        const val RETURN_TO_HARBOR = "c3000000000000000000000000000121"
    }
}
