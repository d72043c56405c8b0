// Stand-in for mpv-android's MPVLib (libmpv over JNI): the player's properties and commands for one file, no native code.
package `is`.xyz.mpv

import android.os.SystemClock
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

/**
 * Plays no sound or picture: it reads the file's header for its duration and audio track (WAV only), keeps the
 * subtitle files added to it, and moves the position with the clock while not paused (as far as the duration).
 */
object MPVLib {
    private class Track(val type: String, val id: Int, val lang: String?, val title: String?)

    private val options = HashMap<String, String>()
    private val props = HashMap<String, String>()
    private val tracks = ArrayList<Track>()
    private var file: String? = null
    private var duration: Double? = null
    private var base = 0.0
    private var since = 0L
    private var paused = false

    /** The position: [base] at [since], moving at the speed while a loaded file plays. */
    private fun pos(): Double {
        val d = duration ?: return base
        val moved = if (paused) 0.0 else (SystemClock.uptimeMillis() - since) * (props["speed"]?.toDouble() ?: 1.0) / 1000
        return (base + moved).coerceAtMost(d)
    }

    private fun moveTo(p: Double) { base = p.coerceIn(0.0, duration ?: 0.0); since = SystemClock.uptimeMillis() }

    @JvmStatic @Synchronized fun setOptionString(name: String, value: String) { options[name] = value }

    @JvmStatic @Synchronized fun getPropertyString(name: String): String? {
        val t = Regex("""track-list/(\d+)/(\w+)""").matchEntire(name)?.groupValues
        if (t != null) return tracks.getOrNull(t[1].toInt())?.let { mapOf("type" to it.type, "id" to "${it.id}", "lang" to it.lang, "title" to it.title)[t[2]] }
        return when (name) {
            "track-list/count" -> "${tracks.size}"
            "time-pos" -> file?.let { "${pos()}" }
            "duration" -> duration?.toString()
            "pause" -> if (paused) "yes" else "no"
            "eof-reached" -> duration?.let { if (pos() >= it) "yes" else "no" }
            else -> props[name]
        }
    }
    @JvmStatic fun getPropertyInt(name: String): Int? = getPropertyString(name)?.toIntOrNull()
    @JvmStatic fun getPropertyDouble(name: String): Double? = getPropertyString(name)?.toDoubleOrNull()
    @JvmStatic fun getPropertyBoolean(name: String): Boolean? = getPropertyString(name)?.let { it == "yes" }

    @JvmStatic @Synchronized fun setPropertyString(name: String, value: String) {
        if (name == "pause") { moveTo(pos()); paused = value == "yes" } else props[name] = value
    }

    /** Ends the player: a later file starts afresh (not paused, no options). */
    @JvmStatic @Synchronized fun destroy() { file = null; tracks.clear(); duration = null; base = 0.0; paused = false; options.clear(); props.clear() }

    /** loadfile URL, sub-add URL [flags [title [lang]]], seek SECONDS relative, cycle pause. */
    @JvmStatic fun command(cmd: Array<String>) {
        when (cmd[0]) {
            "loadfile" -> synchronized(this) {
                file = cmd[1]; tracks.clear(); duration = null; props["aid"] = "no"; props["sid"] = "no"
                base = options["start"]?.toDoubleOrNull() ?: 0.0
                thread(isDaemon = true) { load(cmd[1]) }
            }
            // mpv reads the subtitle file before the command returns; a file it cannot read adds no track.
            "sub-add" -> if (runCatching { URL(cmd[1]).openStream().use { it.read() } }.isSuccess) synchronized(this) {
                val id = tracks.count { it.type == "sub" } + 1
                tracks += Track("sub", id, cmd.getOrNull(4), cmd.getOrNull(3))
                if (cmd.getOrNull(2) == "select") props["sid"] = "$id"
            }
            "seek" -> synchronized(this) { moveTo(pos() + cmd[1].toDouble()) }
            "cycle" -> setPropertyString(cmd[1], if (getPropertyString(cmd[1]) == "yes") "no" else "yes")
        }
    }

    /** Reads the RIFF/WAVE header: the data size over the byte rate gives the duration; its sound is audio track 1. */
    private fun load(url: String) {
        val head = runCatching { URL(url).openStream().use { it.readNBytes(4096) } }.getOrNull() ?: return
        if (head.size < 12 || String(head, 0, 4) != "RIFF" || String(head, 8, 4) != "WAVE") return
        val b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN)
        var i = 12
        var byteRate = 0
        while (i + 8 <= head.size) {
            val size = b.getInt(i + 4)
            when (String(head, i, 4)) {
                "fmt " -> byteRate = b.getInt(i + 16)
                "data" -> synchronized(this) {
                    if (file != url || byteRate <= 0) return
                    duration = size.toDouble() / byteRate
                    tracks += Track("audio", 1, null, null)
                    props["aid"] = "1"
                    moveTo(base)
                    return
                }
            }
            i += 8 + size
        }
    }
}
