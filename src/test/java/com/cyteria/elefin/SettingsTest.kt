/*
 * Drives the settings screen and checks that each choice is stored in AppSettings or the database
 * and takes effect elsewhere: the view's sound flag, the home clock, Jellyseerr search, the server
 * list and signing out. The remote-theme tests serve CSS from a small local HttpServer under
 * /Branding/Css and check what JellyfinAppTheme and ThemeLoader make of it. composeView walks the
 * window's view tree to reach the Compose view whose sound flag the theme sets. Each test resets
 * the database itself and starts the stubs it needs.
 */
package com.cyteria.elefin

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import com.cyteria.elefin.database.ServerConfigEntity
import com.cyteria.elefin.database.ServerConfigManager
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinConfig
import com.cyteria.elefin.theme.ThemeLoader
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.JellyseerrStub
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Depth-first search through the children in order. It returns the view of the first
     * ViewRootForTest it meets, or null if there is none.
     */
    private fun composeView(v: View): View? = if (v is ViewRootForTest) v.view else
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeView(g.getChildAt(it)) } }

    private fun openSettings(screen: Screen = Screen(MainActivity::class.java)): Screen {
        screen.click("Settings")
        // Waits for the heading that shows the settings screen is open. The same text is clicked
        // later to reach the saved servers.
        assertTrue(screen.show(), screen.waitFor("服务器管理"))
        return screen
    }

    @Test
    fun settingsPersistAndTakeEffect() {
        TestApp.freshDatabase()
        TestApp.logIn(TestApp.jellyfin())
        val screen = openSettings()
        screen.click("外观")
        val view = composeView(screen.activity.window.decorView)!!
        // Navigation sounds start enabled.
        assertTrue(view.isSoundEffectsEnabled)
        screen.click("Navigation sounds")
        assertFalse("the theme turns the view's sounds off at once", view.isSoundEffectsEnabled)
        assertFalse(AppSettings(TestApp.context).navigationSoundsEnabled)
        screen.click("媒体库")
        screen.click("Cards per row")
        // One click on the option leaves 15 stored.
        assertEquals(15, AppSettings(TestApp.context).rowCardCount)

        screen.activity.recreate()  // a restart reads the stored values
        screen.settle()
        openSettings(screen)
        // Still off after recreate, so the stored setting is applied again when the screen starts.
        assertFalse(composeView(screen.activity.window.decorView)!!.isSoundEffectsEnabled)
        screen.click("外观")
        assertTrue(screen.show(), screen.texts().containsAll(listOf("Navigation sounds", "Off")))
        screen.click("音频与字幕")
        screen.click("Yellow")
        // 0xFFFFFF00 is opaque yellow in ARGB. toInt keeps the same bits as a negative Int.
        assertEquals(0xFFFFFF00.toInt(), AppSettings(TestApp.context).subtitleColor)
    }

    @Test
    fun optionsSetOnTheScreenReachTheHomeClockAndJellyseerrSignIn() {
        TestApp.freshDatabase()
        val stub = TestApp.jellyfin()
        TestApp.logIn(stub)
        val seerr = JellyseerrStub(File("stubs/data/jellyseerr.json")).start()
        val screen = openSettings()
        screen.click("外观")
        screen.click("24-hour clock")
        screen.click("高级")
        screen.click("Jellyseerr address")
        screen.typeInto("Jellyseerr address", seerr.url)
        screen.click("Set Address")
        screen.click("Sign-in method")  // from the API key to a user's name and password
        screen.click("Jellyseerr login")
        screen.typeInto("Username", "alice")
        screen.typeInto("Password", "secret")
        screen.click("Save")
        // Back leaves settings for the home screen, where the clock is shown.
        screen.press("back")

        val clock = Regex("\\d\\d:\\d\\d")  // 24 hours; else "h:mm AM"
        assertTrue(screen.show(), screen.waitUntil { screen.texts().any { clock.matches(it) } })
        screen.click("Search")
        screen.typeInto("Search your library and Jellyseerr", "harbor")
        assertTrue(screen.show(), screen.waitUntil { screen.texts().count { it == "Harbor Lights" } == 2 })  // the library's and Jellyseerr's
        // Stopped here, since the class has no @After.
        stub.stop(); seerr.stop()
    }

    @Test
    fun serverManagementSetsDefaultAndDeletes() {
        TestApp.freshDatabase()
        val stub = TestApp.jellyfin()
        TestApp.logIn(stub)
        val manager = ServerConfigManager.getInstance(TestApp.context)
        runBlocking {
            manager.saveConfig(ServerConfigEntity(serverName = "Den", serverUrl = stub.url, isDefault = true))
            manager.saveConfig(ServerConfigEntity(serverName = "Attic", serverUrl = "http://127.0.0.1:1"))
        }
        val screen = openSettings()
        screen.click("服务器管理")
        assertTrue(screen.show(), screen.waitFor("Attic") && "Den" in screen.texts())
        screen.press("down"); screen.press("down")  // Add Server, Den, Attic
        screen.hold("center", 1.0)  // a long press opens the server's menu
        screen.click("Set as Default")
        screen.wait(0.5)
        // The database default changes, not only the order on screen.
        assertEquals("Attic", runBlocking { manager.getDefaultConfig()?.serverName })
        screen.press("down"); screen.hold("center", 1.0)  // the default comes first now
        screen.click("Delete")
        screen.click("Delete")  // confirm
        screen.wait(0.5)
        // Confirming the deletion leaves only Den saved.
        assertEquals(listOf("Den"), runBlocking { manager.getAllConfigs().first().map { it.serverName } })
        assertFalse(screen.show(), "Attic" in screen.texts())
    }

    @Test
    fun signOutReturnsToTheSavedServers() {
        TestApp.freshDatabase()
        TestApp.logIn(TestApp.jellyfin())
        val screen = openSettings()
        screen.click("服务器管理")
        screen.click("Sign Out")
        screen.click("Sign Out")  // confirm
        // The session is cleared before the screen returns to the saved servers.
        assertFalse(JellyfinConfig(TestApp.context).isConfigured)
        assertTrue(screen.show(), screen.waitFor("Add Server") && screen.texts().none { "服务器管理" in it })
    }

    /**
     * Port 0 lets the system choose a free port. A null css gets a 404 with no body; otherwise the
     * CSS is served with a 200.
     */
    private fun cssServer(css: String?): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/Branding/Css") { ex ->
            val body = css?.toByteArray() ?: ByteArray(0)
            // A length of -1 tells HttpServer there is no body; otherwise the exact byte count is
            // sent.
            ex.sendResponseHeaders(if (css == null) 404 else 200, if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }

    @Test
    fun turningServerThemeOnAppliesItsColoursAndCorners() {
        val server = cssServer(":root { --primary: #FF5722; --on-primary: #000000; --background: #101010;" +
            " --on-background: #FAFAFA; --surface: #202020; --on-surface: #EEEEEE; --corner-radius: 12px; }")
        // Points the app's server URL at the CSS server, so the theme loads from there.
        JellyfinConfig(TestApp.context).apply { serverUrl = "http://127.0.0.1:${server.address.port}"; accessToken = "token" }
        val screen = Screen(ComponentActivity::class.java)
        // The composable writes the colour and shape it sees on each composition, so the test can
        // read the theme from outside it.
        var seen: Pair<Color, Any>? = null
        (screen.activity as ComponentActivity).setContent {
            JellyfinAppTheme { seen = MaterialTheme.colorScheme.primary to MaterialTheme.shapes.medium }
        }
        screen.settle()
        // Before remote theming is turned on, the built-in primary colour is in use.
        assertEquals(Color(0xFFA78BFA), seen!!.first)
        AppSettings(TestApp.context).remoteThemingEnabled = true  // as the settings screen does
        // Polls up to 100 times at 0.05 s, about 5 s in all, until the primary colour moves off
        // the built-in one.
        repeat(100) { if (seen!!.first == Color(0xFFA78BFA)) screen.wait(0.05) }
        server.stop(0)
        // --primary #FF5722 becomes Color(0xFFFF5722) with full alpha, and --corner-radius 12px
        // becomes a 12 dp rounded shape.
        assertEquals(Color(0xFFFF5722), seen!!.first)
        assertEquals(RoundedCornerShape(12.dp), seen!!.second)
    }

    @Test
    fun withoutAWholeServerThemeThereIsNone() {
        for (css in listOf(null, ":root { --primary: #FF5722; }")) {  // no theme at all, a colour missing
            val server = cssServer(css)
            // Both a 404 and CSS with only one variable make loadThemeFromServer return null.
            assertNull(runBlocking { ThemeLoader("http://127.0.0.1:${server.address.port}", "token").loadThemeFromServer() })
            server.stop(0)
        }
    }
}
