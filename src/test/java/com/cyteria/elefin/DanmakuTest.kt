/*
 * Robolectric tests of the danmaku feature: DanmakuProvider fetches from a DandanplayStub serving
 * stubs/data/dandanplay.json, DanmakuHost is composed in a bare ComponentActivity at chosen
 * positions, and the settings screen's choices must reach the overlay. Since JUnit makes a new
 * instance per test, each test gets its own stub, stopped after it.
 */
package com.cyteria.elefin

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.cyteria.elefin.danmu.DanmakuRepositoryImpl
import com.cyteria.elefin.danmu.dandanplay.DanmakuProvider
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.screens.DanmakuSettingsScreen
import com.dravinor.danmaku.api.DanmakuItem
import com.dravinor.danmaku.api.DanmakuMode
import com.dravinor.danmaku.api.DanmakuSession
import com.dravinor.danmaku.ui.DanmakuHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.DandanplayStub
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DanmakuTest {
    private val stub = DandanplayStub(File("stubs/data/dandanplay.json")).start()
    /**
     * The provider reads the server address from these settings, so it talks to the stub.
     */
    private val settings = AppSettings(TestApp.context).apply { danmakuServerUrl = stub.url }

    @After fun stop() = stub.stop()

    private fun fetch(subject: String, episode: String) = runBlocking { DanmakuProvider(settings).fetch(subject, episode) }

    @Test
    fun fileNameIsMatchedToItsEpisode() {
        // The file name is passed as both subject and episode; the expected list is in time order.
        val file = "Harbor.Lights.S01E03.1080p.WEB-DL.mkv"
        assertEquals(listOf(
            DanmakuItem(1000, DanmakuMode.Scroll, 0xFFFFFF, "Fog everywhere"),
            DanmakuItem(4000, DanmakuMode.Scroll, 0xFF3333, "Can't see the harbour"),
            DanmakuItem(9000, DanmakuMode.Top, 0xFFFFFF, "The fog line holds"),
        ), fetch(file, file)!!.comments)
        // As the player asks: the series name and the episode's index.
        assertEquals("North by mistake indeed", fetch("The Cartographers", "2")!!.comments.first().text)
    }

    @Test
    fun noMatchOrNoServiceGivesNoComments() {
        // No match gives null rather than an empty session.
        assertNull(fetch("The Iron Orchard", "The Iron Orchard"))
        assertNull(fetch("Harbor Lights", "7"))
        // Nothing listens on port 1, so the connection fails; the repository must turn that into
        // null instead of throwing.
        settings.danmakuServerUrl = "http://127.0.0.1:1"
        assertNull(runBlocking { DanmakuRepositoryImpl(DanmakuProvider(settings)).fetchDanmakuSession("Harbor Lights", "1") })
    }

    @Test
    fun commentsAreDrawnAtTheirTimes() {
        val session = fetch("Harbor Lights", "1")!!
        var position = 0L
        val screen = Screen(ComponentActivity::class.java)
        (screen.activity as ComponentActivity).setContent { DanmakuHost(session, { position }, settings.danmakuConfig) }
        // Setting the position and settling lets the host's poll loop read it before the texts are
        // taken.
        fun at(ms: Long): List<String> { position = ms; screen.settle(); return screen.texts() }
        assertEquals(emptyList<String>(), at(500))
        assertEquals(listOf("First!"), at(1500))
        assertTrue(at(4200).containsAll(listOf("Here comes the opening", "That lighthouse again", "Fog is rolling in")))
        assertTrue("Here comes the opening" !in at(6100))  // a top comment stays four seconds
        // At 60 s every placed comment's end time has passed, so the overlay is empty.
        assertEquals(emptyList<String>(), at(60000))
    }

    @Test
    fun settingsChangeWhatTheOverlayShows() {
        // Thirty scroll comments at the same time: a later one cannot follow in a lane until the
        // one before has fully come in, which takes more than zero ms, so at 1500 ms each lane
        // holds one and the visible count equals the lane count.
        val session = DanmakuSession((1..30).map { DanmakuItem(1000, DanmakuMode.Scroll, 0xFFFFFF, "comment $it") })
        val screen = Screen(ComponentActivity::class.java)
        var settingsOpen by mutableStateOf(false)
        (screen.activity as ComponentActivity).setContent {
            if (settingsOpen) DanmakuSettingsScreen() else DanmakuHost(session, { 1500 }, AppSettings(TestApp.context).danmakuConfig)
        }
        fun open(settings: Boolean) { settingsOpen = settings; screen.waitFor(if (settings) "Reset to Default" else "comment 1") }
        open(settings = false)
        // The lane count at the default display area.
        val quarter = screen.texts().count { it.startsWith("comment") }
        open(settings = true)
        screen.click("+")  // the speed stepper, the last one
        assertTrue(screen.show(), "110%" in screen.texts())
        screen.click("Reset to Default")
        assertTrue(screen.show(), "110%" !in screen.texts() && "1/4 屏" in screen.texts())
        screen.click("1/4 屏")  // the display area goes to half the screen
        assertTrue(screen.show(), "半屏" in screen.texts())
        open(settings = false)
        // The host rereads danmakuConfig when composed again, and Lanes is remembered on the
        // config, so a larger area gives more lanes and shows more of the thirty comments.
        assertTrue(screen.show(), screen.texts().count { it.startsWith("comment") } > quarter)
    }
}
