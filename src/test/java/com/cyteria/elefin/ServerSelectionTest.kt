/*
 * Checks that a server profile saved straight into the freshly reset database, without signing in,
 * is listed on MainActivity's start screen by both its name and its address.
 */
package com.cyteria.elefin

import org.robolectric.RuntimeEnvironment
import com.cyteria.elefin.database.ServerConfigEntity
import com.cyteria.elefin.database.ServerConfigManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerSelectionTest {
    @Test
    fun mainActivityListsASavedServer() {
        TestApp.freshDatabase()
        val manager = ServerConfigManager.getInstance(RuntimeEnvironment.getApplication())
        runBlocking { manager.saveConfig(ServerConfigEntity(serverName = "Living Room", serverUrl = "http://127.0.0.1:1")) }
        val screen = Screen(MainActivity::class.java)
        assertTrue(screen.show(), screen.waitFor("Living Room"))
        assertTrue(screen.show(), "http://127.0.0.1:1" in screen.texts())
    }
}
