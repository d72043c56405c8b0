package com.cyteria.elefin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.Choreographer
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.media3.common.text.Cue
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import androidx.media3.ui.SubtitleView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Drives the app under Robolectric as a person would: reads the screen as text, presses remote keys, types into the
 * focused field, lets real time pass, and launches the activities the app starts (back returns to the one below).
 */
@OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
class Screen(first: Class<out Activity>, intent: Intent? = null) {
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var toasts = ShadowToast.shownToastCount()
    val activity: Activity get() = stack.last().get()

    init {
        // Robolectric empties the main looper between tests: a Compose dispatch still queued then would leave
        // Compose's main dispatcher waiting for it for good (no coroutine or frame of a later test would run), and a
        // frame asked for from another thread would leave the choreographer waiting (no window would be laid out).
        // Dispatch again, so that the work left queued runs too.
        val compose = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        for (f in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch"))
            compose.javaClass.getDeclaredField(f).apply { isAccessible = true }.setBoolean(compose, false)
        Choreographer::class.java.getDeclaredField("mFrameScheduled").apply { isAccessible = true }.setBoolean(compose.choreographer, false)
        compose.dispatch(EmptyCoroutineContext, Runnable {})
        launch(first, intent)
    }

    private fun launch(cls: Class<out Activity>, intent: Intent?, settle: Boolean = true) {
        stack.lastOrNull()?.pause()?.stop()
        stack.add(Robolectric.buildActivity(cls, intent).setup())
        if (settle) settle()
    }

    /** Starts the intent's activity on top, as the app would, without moving Robolectric's clock. */
    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent) = launch(Class.forName(intent.component!!.className) as Class<out Activity>, intent, settle = false)

    /** Runs the main looper for [frames] frames of 16 ms, then follows started and finished activities. */
    fun settle(frames: Int = 10) {
        try {
            repeat(frames) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                // Robolectric draws no frames, and Compose lays out a changed tree while drawing: do it here.
                roots().flatMap { composeRoots(it) }.forEach { it.measureAndLayoutForTest() }
            }
        } catch (e: Exception) {
            // Robolectric hands an exception that escapes a main-thread task to the caller: give it to the
            // thread's uncaught-exception handler, as Android does (the app's opens its crash screen).
            (Thread.getDefaultUncaughtExceptionHandler() ?: throw e).uncaughtException(Thread.currentThread(), e)
        }
        val started = shadowOf(activity).nextStartedActivity
        if (started?.component != null && started.component!!.packageName == activity.packageName) {
            @Suppress("UNCHECKED_CAST")
            launch(Class.forName(started.component!!.className) as Class<out Activity>, started)
        } else if (activity.isFinishing && stack.size > 1) {
            stack.removeAt(stack.lastIndex).pause().stop().destroy()
            stack.last().restart().resume()
            settle()
        }
    }

    /** Lets [seconds] of real time pass, so that network and database work lands on the main thread. */
    fun wait(seconds: Double) {
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        while (System.nanoTime() < end) {
            settle(1); Thread.sleep(15)
        }
        settle()
    }

    /** Waits up to [seconds] for [done], and says whether it came. */
    fun waitUntil(seconds: Double = 30.0, done: () -> Boolean): Boolean {
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        while (!done() && System.nanoTime() < end) wait(0.05)
        return done()
    }

    /** Waits up to [seconds] for a text containing [part] to show. */
    fun waitFor(part: String, seconds: Double = 30.0) = waitUntil(seconds) { texts().any { part in it } }

    private fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        val below = stack.dropLast(1).map { it.get().window.decorView }  // stopped activities' windows
        return views.filter { it.isShown && it !in below }
    }

    private fun composeRoots(v: View): List<ViewRootForTest> =
        (if (v is ViewRootForTest) listOf(v) else emptyList()) +
            (if (v is ViewGroup) (0 until v.childCount).flatMap { composeRoots(v.getChildAt(it)) } else emptyList())

    private fun SemanticsNode.focusedInside(): Boolean {
        var n: SemanticsNode? = this
        while (n != null) {
            if (n.config.getOrNull(SemanticsProperties.Focused) == true) return true
            n = n.parent
        }
        return false
    }

    /** Visible texts and content descriptions of every window, top to bottom; "*" marks the focused ones. */
    fun texts(): List<String> = roots().flatMap { root ->
        composeRoots(root).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            .filter { it.layoutInfo.isPlaced }
            .flatMap { n ->
                val mark = if (n.focusedInside()) "*" else ""
                val words = n.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[${it.text}]") }
                    ?: (n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                        n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "($it)" })
                words.filter { it.isNotBlank() }.map { n.boundsInRoot to mark + it }
            }
            .sortedWith(compareBy({ it.first.top }, { it.first.left })).map { it.second } +
            views(root)
    }

    /** Views' texts; a player's subtitles show as "subtitle #AARRGGBB: TEXT", with the colour they are drawn in. */
    private fun views(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is SubtitleView -> {
            val field = { name: String -> SubtitleView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(v) }
            @Suppress("UNCHECKED_CAST")
            (field("cues") as List<Cue>).map { "subtitle #%08X: %s".format((field("style") as CaptionStyleCompat).foregroundColor, it.text) }
        }
        v is ViewGroup -> (0 until v.childCount).flatMap { views(v.getChildAt(it)) }  // also the views a Compose screen holds
        else -> emptyList()
    }

    /** The screen as the start command prints it: the activity, new toasts, then the texts. */
    fun show(): String {
        val toast = if (ShadowToast.shownToastCount() > toasts) "toast: ${ShadowToast.getTextOfLatestToast()}\n" else ""
        toasts = ShadowToast.shownToastCount()
        return "== ${activity.javaClass.simpleName}\n$toast" + texts().joinToString(" | ")
    }

    /** Sends a key press (down, then up) to the top window, as the remote would. */
    fun press(key: String) {
        val code = keys[key] ?: error("unknown key $key; known: ${keys.keys}")
        if (key in listOf("up", "down", "left", "right") && leaveTextField(key)) return
        val target = roots().lastOrNull() ?: activity.window.decorView
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        settle()
    }

    /** Holds a key down for [seconds] before letting it go, as a long press on the remote. */
    fun hold(key: String, seconds: Double) {
        val code = keys[key] ?: error("unknown key $key; known: ${keys.keys}")
        val target = roots().lastOrNull() ?: activity.window.decorView
        val down = android.os.SystemClock.uptimeMillis()
        target.dispatchKeyEvent(KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0))
        wait(seconds)
        target.dispatchKeyEvent(KeyEvent(down, android.os.SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0))
        settle()
    }

    private fun nodes() = roots().flatMap { r -> composeRoots(r).flatMap { it.semanticsOwner.getAllSemanticsNodes(false) } }
        .filter { it.layoutInfo.isPlaced }

    private fun SemanticsNode.says(text: String) = config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } ||
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { it == text }

    /** [parts] are among the texts in this order ("*" may mark a focused one), each right after the one before when [next] is set. */
    fun assertInOrder(vararg parts: String, next: Boolean = false) {
        val texts = texts()
        var at = -1
        for (part in parts) {
            val found = texts.withIndex().indexOfFirst { (i, t) -> i > at && (t == part || t.removePrefix("*") == part) && (!next || at < 0 || i == at + 1) }
            org.junit.Assert.assertTrue("$part after ${texts.getOrNull(at)}: $texts", found >= 0)
            at = found
        }
    }

    /** Clicks the nearest clickable around the text (or content description) [text]. */
    fun click(text: String) {
        waitUntil { nodes().any { it.says(text) } }  // the screen may still be loading on a busy machine
        var n: SemanticsNode? = nodes().lastOrNull { it.says(text) } ?: error("no \"$text\" on ${show()}")
        while (n != null && SemanticsActions.OnClick !in n.config) n = n.parent
        n!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Types [text] into the field labelled [label]. */
    fun typeInto(label: String, text: String) {
        val isField = { n: SemanticsNode -> SemanticsActions.SetText in n.config && (n.says(label) || n.children.any { it.says(label) }) }
        waitUntil { nodes().any(isField) }
        val field = nodes().first(isField)
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle()
    }

    /**
     * A remote's arrows leave a text field (Compose does this only for key events from a real D-pad device, which
     * Robolectric has not): focus the nearest focusable on that side of it, in its window (a dialog keeps the keys).
     */
    private fun leaveTextField(key: String): Boolean {
        val isField = { n: SemanticsNode -> n.config.getOrNull(SemanticsProperties.Focused) == true && SemanticsActions.SetText in n.config }
        val all = roots().flatMap { composeRoots(it) }.map { r -> r.semanticsOwner.getAllSemanticsNodes(false).filter { it.layoutInfo.isPlaced } }
            .firstOrNull { window -> window.any(isField) } ?: return false
        val field = all.first(isField)
        val from = field.boundsInRoot
        val next = all.filter { SemanticsActions.RequestFocus in it.config && it.id != field.id }
            .filter { val b = it.boundsInRoot; when (key) { "down" -> b.top >= from.bottom - 1; "up" -> b.bottom <= from.top + 1
                "left" -> b.right <= from.left + 1; else -> b.left >= from.right - 1 } }
            .minByOrNull { kotlin.math.abs(it.boundsInRoot.top - from.top) * 4 + kotlin.math.abs(it.boundsInRoot.left - from.left) }
            ?: return false
        next.config[SemanticsActions.RequestFocus].action!!.invoke()
        settle()
        return true
    }

    /** Answers the app's speech-recogniser request with [words], as the device's recogniser would. */
    fun say(words: String) {
        val answer = Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS, arrayListOf(words))
        shadowOf(activity).receiveResult(Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH), Activity.RESULT_OK, answer)
        settle()
    }

    /** Replaces the text of the focused field. */
    fun type(text: String) {
        val field = roots().flatMap { r -> composeRoots(r).flatMap { it.semanticsOwner.getAllSemanticsNodes(false) } }
            .firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true && SemanticsActions.SetText in it.config }
            ?: error("no focused text field")
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle()
    }

    companion object {
        val keys = mapOf(
            "up" to KeyEvent.KEYCODE_DPAD_UP, "down" to KeyEvent.KEYCODE_DPAD_DOWN, "left" to KeyEvent.KEYCODE_DPAD_LEFT,
            "right" to KeyEvent.KEYCODE_DPAD_RIGHT, "center" to KeyEvent.KEYCODE_DPAD_CENTER, "enter" to KeyEvent.KEYCODE_ENTER,
            "back" to KeyEvent.KEYCODE_BACK, "menu" to KeyEvent.KEYCODE_MENU, "play_pause" to KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            "rewind" to KeyEvent.KEYCODE_MEDIA_REWIND, "fast_forward" to KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
            "search" to KeyEvent.KEYCODE_SEARCH)
    }
}

/** The ExoPlayer of the player screen that [screen] shows. */
fun playerOf(screen: Screen): ExoPlayer {
    fun find(v: View): PlayerView? =
        v as? PlayerView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    return find(screen.activity.window.decorView)!!.player as ExoPlayer
}
