package com.cyteria.elefin

import android.content.Intent
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinConfig
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import stubs.server.StubServers
import kotlin.system.exitProcess

/**
 * The start command (tools/run-app.sh): starts the stand-in servers, then MainActivity under Robolectric (its test
 * runner builds the Android sandbox, so main() runs [AppSession] through JUnitCore), prints the screen and reads one
 * command a line: a key name, "type TEXT", "say WORDS" (answers the speech recogniser), "hold KEY SECONDS", "movie URL" (plays it in the leanback PlaybackActivity), "wait SECONDS", "show" or "quit".
 */
object AppMain {
    @JvmStatic
    fun main(args: Array<String>) {
        StubServers.startAll().forEach(::println)
        val result = JUnitCore().run(AppSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp", shadows = [RealTimeAudioTrack::class])  // a TV screen; sound plays in time
class AppSession {
    @Test
    fun run() {
        if (System.getProperty("elefin.app") == null) return  // a no-op when surefire finds it among the tests
        // Point the addresses the app calls at the stand-ins.
        AppSettings(TestApp.context).discoveryAddress = "127.0.0.1"
        AppSettings(TestApp.context).danmakuServerUrl = "http://127.0.0.1:8098"
        AppSettings(TestApp.context).run { tmdbApiUrl = "http://127.0.0.1:8099"; openSubtitlesUrl = "http://127.0.0.1:8100/api/v1" }
        AppSettings(TestApp.context).run { openSubtitlesApiKey = "stub-opensubtitles-key"; openSubtitlesUsername = "alice"; openSubtitlesPassword = "secret" }
        AppSettings(TestApp.context).run { updateFeedUrl = "http://127.0.0.1:8097/feed1.json"; secondUpdateFeedUrl = "http://127.0.0.1:8097/feed2.json" }
        AppSettings(TestApp.context).run { jellyseerrUrl = "http://127.0.0.1:8101"; jellyseerrApiKey = "stub-jellyseerr-key" }
        // The clock moves only while the session waits: Robolectric's frames no longer push it (a comment overlay
        // asks for one each frame), so "wait 10" plays about ten seconds.
        ShadowChoreographer.setPaused(true)
        val screen = Screen(MainActivity::class.java)
        println(screen.show())
        while (true) {
            print("> "); System.out.flush()
            val line = readLine()?.trim() ?: break
            val (word, rest) = line.substringBefore(' ') to line.substringAfter(' ', "")
            try {
                when (word) {
                    "", "show" -> {}
                    "quit", "exit" -> break
                    "type" -> screen.type(rest)
                    "say" -> screen.say(rest)
                    "hold" -> screen.hold(rest.substringBefore(' '), rest.substringAfter(' ', "").toDoubleOrNull() ?: 1.0)
                    "wait" -> screen.wait(rest.toDoubleOrNull() ?: 1.0)
                    "movie" -> {  // a URL, or the id of an item on the logged-in server
                        val uri = if (rest.startsWith("http")) rest else JellyfinConfig(TestApp.context).run { "$serverUrl/Videos/$rest/stream?static=true&api_key=$accessToken" }
                        screen.activity.startActivity(Intent(screen.activity, PlaybackActivity::class.java).putExtra("Movie", Movie(title = "Movie", uri = uri)))
                        screen.settle()
                    }
                    "crash" -> { screen.activity.window.decorView.post { throw RuntimeException("crash from the start command") }; screen.settle() }
                    in Screen.keys -> screen.press(word)
                    else -> { println("commands: ${Screen.keys.keys.joinToString(" ")}, type TEXT, say WORDS, hold KEY SECONDS, wait SECONDS, movie URL[|AUDIO_URL]|ITEM_ID, crash, show, quit"); continue }
                }
            } catch (e: Exception) {
                println("error: $e")
            }
            println(screen.show())
            if (screen.activity.isFinishing) { println("the app has closed"); break }  // the first activity finished
        }
    }
}
