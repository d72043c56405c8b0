/*
 * Tests the app's update check against a local update-feed server. Each test stores the server's
 * two feed URLs in AppSettings before MainActivity starts, so the app asks that server for
 * releases. The tests cover three cases: a newer release is offered and its APK downloaded byte
 * for byte, the second feed is asked when the first has nothing, and a release matching the
 * installed version is only logged. The paths the server records in served show which feeds and
 * files were requested, and in what order.
 */
package com.cyteria.elefin

import com.cyteria.elefin.jellyfin.AppSettings
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import stubs.server.UpdateFeedStub
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val feed = UpdateFeedStub(File("stubs/data/update.json")).start()

    @After fun stop() = feed.stop()

    private fun start(): Screen {
        // This must run before the Screen is built, because Screen's constructor launches the
        // activity at once.
        AppSettings(TestApp.context).run { updateFeedUrl = feed.feedUrl(1); secondUpdateFeedUrl = feed.feedUrl(2) }
        return Screen(MainActivity::class.java)
    }

    @Test
    fun aNewerReleaseIsOfferedAndUpdateDownloadsItsApk() {
        // feeds[0] is served as /feed1.json, so this release is found without asking the second
        // feed; forced also lets the test check that the offer has no Cancel.
        feed.feeds[0] = mapOf("apkName" to "elefin-1.2.apk", "apkVersionCode" to 3, "apkVersionName" to "1.2",
            "apkDescription" to "Music player.", "forced" to true)
        val screen = start()
        assertTrue(screen.show(), screen.waitFor("New version 1.2"))
        assertFalse("a forced update has no Cancel: ${screen.show()}", "Cancel" in screen.texts())
        screen.press("center")
        // The APK is expected under the feed's apkName, in the external cache directory or, when
        // there is none, the internal one.
        val apk = File(screen.activity.externalCacheDir ?: screen.activity.cacheDir, "elefin-1.2.apk")
        val expected = feed.apk("elefin-1.2.apk")
        // Polls up to 200 times, 50 ms of real time each, until the file reaches the APK's full
        // size; once the sizes match, the remaining rounds do nothing.
        repeat(200) { if (apk.length() != expected.size.toLong()) screen.wait(0.05) }
        assertArrayEquals(expected, apk.readBytes())
        assertEquals(listOf("/feed1.json", "/apk/elefin-1.2.apk"), feed.served)
    }

    @Test
    fun theSecondFeedIsAskedWhenTheFirstHasNothing() {
        val screen = start()
        assertTrue(screen.show(), screen.waitFor("New version 1.1"))
        assertEquals(listOf("/feed1.json", "/feed2.json"), feed.served)
    }

    @Test
    fun theInstalledVersionIsNotOffered() {
        // Lowers the second feed's version code to 1, which matches the installed version in the
        // log line expected below.
        feed.feeds[1] = feed.feeds[1]!! + ("apkVersionCode" to 1)
        val screen = start()
        val logs = { ShadowLog.getLogsForTag("DownloadManager").map { it.msg } }
        // This uses the same bounded polling, ending once DownloadManager has logged its
        // comparison.
        repeat(200) { if (logs().isEmpty()) screen.wait(0.05) }
        assertEquals(listOf("installed 1, offered 1"), logs())
        assertFalse(screen.show(), screen.texts().any { "New version" in it })
    }
}
