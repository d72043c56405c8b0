/*
 * Robolectric tests of the crash path: an exception thrown on the main thread must open
 * CrashActivity showing its stack trace, Restart must relaunch MainActivity in a cleared task, and
 * Fix Crash must delete the database file.
 */
package com.cyteria.elefin

import android.content.Intent
import com.cyteria.elefin.crash.CrashActivity
import com.cyteria.elefin.database.ElefinDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashTest {
    @Test
    fun aCrashOpensTheCrashScreenWithItsStackTraceAndRestartStartsTheAppAgain() {
        val screen = Screen(MainActivity::class.java)
        // Posted to the decor view so the throw happens on the main thread, outside any caller's
        // try; settle() lets it run.
        screen.activity.window.decorView.post { throw IllegalStateException("no server list") }
        screen.settle()
        assertEquals(screen.show(), CrashActivity::class.java, screen.activity.javaClass)
        assertTrue(screen.show(), screen.texts().any { it.startsWith("java.lang.IllegalStateException: no server list\n\tat ") })
        val crash = screen.activity
        screen.click("Restart")
        assertEquals(screen.show(), MainActivity::class.java, screen.activity.javaClass)
        // The relaunch must clear the task, and the crash screen itself must be finishing.
        assertTrue(screen.activity.intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(crash.isFinishing)
    }

    @Test
    fun fixCrashDeletesTheDatabaseAndSaysSo() {
        TestApp.freshDatabase()
        // Opening a writable connection creates the file on disk, so its deletion can be seen.
        ElefinDatabase.getDatabase(TestApp.context).openHelper.writableDatabase
        val file = TestApp.context.getDatabasePath("elefin_database")
        assertTrue(file.exists())
        val screen = Screen(CrashActivity::class.java, Intent(TestApp.context, CrashActivity::class.java).putExtra(CrashActivity.EXTRA_LOG, "log"))
        screen.click("Fix Crash")
        assertFalse(file.exists())
        assertTrue(screen.show(), "The local database was deleted. Restart the app." in screen.texts())
    }
}
