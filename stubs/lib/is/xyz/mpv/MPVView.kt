// Stand-in for mpv-android's MPVView: the player's view and its typed properties over MPVLib; it draws nothing.
package `is`.xyz.mpv

import android.content.Context
import android.util.AttributeSet
import android.view.View

class MPVView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /** A track as mpv numbers it within its type; -1 is the "Off" entry of the subtitles. */
    data class Track(val mpvId: Int, val name: String, val lang: String? = null)

    val tracks: Map<String, MutableList<Track>> = mapOf("audio" to ArrayList(), "video" to ArrayList(), "sub" to ArrayList())

    fun playFile(filePath: String) = MPVLib.command(arrayOf("loadfile", filePath))
    fun destroy() = MPVLib.destroy()

    val paused: Boolean? get() = MPVLib.getPropertyBoolean("pause")
    val timePos: Double? get() = MPVLib.getPropertyDouble("time-pos")
    val duration: Double? get() = MPVLib.getPropertyDouble("duration")
    val eofReached: Boolean? get() = MPVLib.getPropertyBoolean("eof-reached")
    val playbackSpeed: Double? get() = MPVLib.getPropertyDouble("speed") ?: 1.0
    var aid: Int
        get() = MPVLib.getPropertyInt("aid") ?: -1
        set(id) = MPVLib.setPropertyString("aid", if (id == -1) "no" else "$id")
    var sid: Int
        get() = MPVLib.getPropertyInt("sid") ?: -1
        set(id) = MPVLib.setPropertyString("sid", if (id == -1) "no" else "$id")

    fun seek(seconds: Int) = MPVLib.command(arrayOf("seek", "$seconds", "relative"))
    fun cyclePause() = MPVLib.command(arrayOf("cycle", "pause"))

    /** Reads mpv's track list into [tracks], named "#id title (lang)". */
    fun loadTracks() {
        tracks.values.forEach { it.clear() }
        tracks.getValue("sub") += Track(-1, "Off")
        for (i in 0 until (MPVLib.getPropertyInt("track-list/count") ?: 0)) {
            val id = MPVLib.getPropertyInt("track-list/$i/id") ?: continue
            val lang = MPVLib.getPropertyString("track-list/$i/lang")
            val name = listOfNotNull("#$id", MPVLib.getPropertyString("track-list/$i/title"), lang?.let { "($it)" }).joinToString(" ")
            tracks[MPVLib.getPropertyString("track-list/$i/type")]?.add(Track(id, name, lang))
        }
    }
}
