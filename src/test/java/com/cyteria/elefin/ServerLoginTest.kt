/*
 * Covers adding a server on the start screen and signing in to it: with a password, with a wrong
 * password, with a blank or unreachable address, through Quick Connect, through automatic
 * discovery, and managing the saved profiles. connect() opens MainActivity, types an address (the
 * stub's by default) and presses Connect. Each test then checks both the screen and what
 * ServerConfigManager or JellyfinConfig stored. The database singletons are reset before each
 * test, and the Jellyfin stub started with the instance is stopped after it.
 */
package com.cyteria.elefin

import com.cyteria.elefin.database.ServerConfigManager
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinConfig
import com.cyteria.elefin.screens.saveServerConfig
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerLoginTest {
    private val stub = TestApp.jellyfin()
    /**
     * A getter, so each use calls getInstance after freshDatabase has reset the singleton, never a
     * stale one.
     */
    private val manager get() = ServerConfigManager.getInstance(TestApp.context)

    @Before fun fresh() = TestApp.freshDatabase()
    @After fun stop() = stub.stop()

    private fun connect(address: String = stub.url): Screen {
        val screen = Screen(MainActivity::class.java)
        screen.click("Add Server")
        screen.typeInto("Server Address", address)
        screen.click("Connect")
        return screen
    }

    @Test
    fun addServerAndLogInWithPassword() {
        val screen = connect()
        // The login form is recognised by its Quick Connect button.
        assertTrue(screen.show(), screen.waitFor("Use Quick Connect"))
        screen.typeInto("Username", "alice")
        screen.typeInto("Password (optional)", "secret")
        screen.click("Log In")
        assertTrue(screen.show(), screen.waitFor("Recently Added Movies"))
        val saved = runBlocking { manager.getConfigByServerUrl(stub.url) }!!
        assertEquals("alice", saved.username)
        // The first saved profile becomes the default and keeps the token the server returned.
        assertTrue(saved.isDefault && saved.accessToken.isNotEmpty())
    }

    @Test
    fun wrongPasswordIsRefusedAndNothingSaved() {
        val screen = connect()
        assertTrue(screen.waitFor("Use Quick Connect"))
        screen.typeInto("Username", "alice")
        screen.typeInto("Password (optional)", "wrong")
        screen.click("Log In")
        assertTrue(screen.show(), screen.waitFor("Invalid user name or password"))
        // Nothing is saved, neither as a database profile nor as the active session.
        assertNull(runBlocking { manager.getConfigByServerUrl(stub.url) })
        assertFalse(JellyfinConfig(TestApp.context).isConfigured)
    }

    @Test
    fun connectNeedsAnAddressThatAnswers() {
        // A blank address is refused before any request is made. Port 1 on localhost is not
        // expected to answer, which leads to the connection error.
        val screen = connect("  ")
        assertTrue(screen.show(), "Enter a server address." in screen.texts())
        screen.typeInto("Server Address", "127.0.0.1:1")
        screen.click("Connect")
        assertTrue(screen.show(), screen.waitFor("Could not connect to the server"))
    }

    @Test
    fun logInWithQuickConnectAfterApproval() {
        val screen = connect()
        assertTrue(screen.waitFor("Use Quick Connect"))
        screen.click("Use Quick Connect")
        assertTrue(screen.show(), screen.waitFor("Waiting for authorisation"))
        // The code is the first six-digit text on the screen. Approving it on the server as
        // another user lets the waiting screen finish the sign-in.
        val code = screen.texts().first { it.matches(Regex("\\d{6}")) }
        assertEquals(200, TestApp.post("${stub.url}/QuickConnect/Authorize?Code=$code&UserName=bob"))
        assertTrue(screen.show(), screen.waitFor("Recently Added Movies"))
        // The saved profile belongs to the user who approved the code.
        assertEquals("bob", runBlocking { manager.getConfigByServerUrl(stub.url) }!!.username)
    }

    @Test
    fun autoDetectFindsTheStandIn() {
        // Points discovery at the stub's discovery port on the loopback address, so the search
        // finds it.
        AppSettings(TestApp.context).apply { discoveryAddress = "127.0.0.1"; discoveryPort = stub.discoveryPort }
        val screen = Screen(MainActivity::class.java)
        screen.click("Add Server")
        screen.click("Auto Detect")
        assertTrue(screen.show(), screen.waitFor("Elefin Test Server"))
        // The entry that was found ends with the server's URL in brackets.
        assertTrue(screen.show(), screen.texts().any { it.endsWith("[${stub.url}]") })
    }

    @Test
    fun savedServersSwitchSetDefaultAndDelete() {
        runBlocking {  // as the login screen saves profiles: the first becomes the default, Alpha saved again keeps it
            for ((name, url) in listOf("Alpha" to stub.url, "Beta" to "http://127.0.0.1:2", "Alpha" to stub.url)) {
                saveServerConfig(manager, TestApp.context, JellyfinConfig(TestApp.context).apply { serverUrl = url; serverType = name; accessToken = "t"; username = "alice" })
            }
        }
        JellyfinConfig(TestApp.context).accessToken = ""  // signed out, so the app opens on the saved servers
        val screen = Screen(MainActivity::class.java)
        assertTrue(screen.waitFor("Alpha"))
        // The default profile is listed first.
        assertTrue(screen.show(), screen.texts().indexOf("Alpha") < screen.texts().indexOf("Beta"))

        screen.press("down"); screen.press("down"); screen.hold("center", 1.0)  // the Beta card's menu
        screen.click("Set as Default")
        screen.wait(0.5)
        assertTrue(screen.show(), screen.texts().indexOf("Beta") < screen.texts().indexOf("Alpha"))

        screen.press("down"); screen.press("down"); screen.hold("center", 1.0)  // now Alpha, second, is offered it in turn
        screen.click("Set as Default")
        screen.wait(0.5)
        assertTrue(screen.show(), screen.texts().indexOf("Alpha") < screen.texts().indexOf("Beta"))

        screen.press("down"); screen.press("down"); screen.hold("center", 1.0)  // now Beta, second
        screen.click("Delete")
        assertTrue(screen.show(), screen.waitFor("Delete Server"))
        screen.click("Delete")
        screen.wait(0.5)
        // After the confirmation only Alpha remains in the database.
        assertEquals(listOf("Alpha"), runBlocking { manager.getAllConfigs().first() }.map { it.serverName })

        screen.press("down"); screen.press("center")  // a short press switches to Alpha
        assertTrue(screen.show(), screen.waitFor("(Settings)"))  // home (the saved token is not the server's, so no rows)
        // Switching copies the profile's URL into the active JellyfinConfig.
        assertEquals(stub.url, JellyfinConfig(TestApp.context).serverUrl)
    }
}
