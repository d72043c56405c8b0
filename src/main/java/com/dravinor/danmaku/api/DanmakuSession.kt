package com.dravinor.danmaku.api

/** Where a comment runs: across the screen, or held still in the top or the bottom lanes. */
enum class DanmakuMode { Scroll, Top, Bottom }

/** One comment: shown [timeMs] into the video, in [mode], in [color] (0xRRGGBB). */
data class DanmakuItem(val timeMs: Long, val mode: DanmakuMode, val color: Int, val text: String)

/** The comments of one video, kept in time order. */
class DanmakuSession(comments: List<DanmakuItem>) {
    private val items = comments.sortedBy { it.timeMs }.toMutableList()

    val comments: List<DanmakuItem> get() = items
    val totalCount: Int get() = items.size

    /** The comments due at [positionMs]: those that started in the last [spanMs] up to it. */
    fun dueAt(positionMs: Long, spanMs: Long): List<DanmakuItem> =
        items.asSequence().dropWhile { it.timeMs <= positionMs - spanMs }.takeWhile { it.timeMs <= positionMs }.toList()

    /** Adds a comment sent while watching, in its place in time. */
    fun send(item: DanmakuItem) {
        items.add(items.indexOfFirst { it.timeMs > item.timeMs }.takeIf { it >= 0 } ?: items.size, item)
    }
}
