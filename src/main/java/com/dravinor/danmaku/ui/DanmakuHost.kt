package com.dravinor.danmaku.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.dravinor.danmaku.api.DanmakuItem
import com.dravinor.danmaku.api.DanmakuMode
import com.dravinor.danmaku.api.DanmakuSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.IdentityHashMap

/** How long a top or bottom comment stays. */
private const val FixedMillis = 4000L
/** How often the playback position is read, about once a frame. */
private const val PollMillis = 16L

/** A comment given a lane: its width in px, speed in px per ms (0 when it stands still) and when it leaves. */
private class Placed(val item: DanmakuItem, val lane: Int, val width: Int, val speed: Float, val endMs: Long)

/**
 * Gives comments lanes in time order, once each, so a comment keeps its lane whatever position is asked. A scrolling
 * comment follows the last one in a lane when that one has fully come in and will not be caught before it leaves;
 * a still one when the last one has gone. A comment finding no lane is not shown.
 */
private class Lanes(
    private val session: DanmakuSession,
    private val config: DanmakuConfig,
    private val widthPx: Int,
    val count: Int,
    private val pxPerMs: Float,
    private val density: Float,
    private val measure: (String) -> Int,
) {
    private val placed = IdentityHashMap<DanmakuItem, Placed>()
    private val last = HashMap<Pair<DanmakuMode, Int>, Placed>()
    private var next = 0
    private var longest = FixedMillis

    fun visibleAt(positionMs: Long): List<Placed> {
        val items = session.comments
        while (next < items.size && items[next].timeMs <= positionMs) place(items[next++])
        return session.dueAt(positionMs, longest).mapNotNull { placed[it] }.filter { it.endMs > positionMs }
    }

    private fun place(item: DanmakuItem) {
        val shown = when (item.mode) {
            DanmakuMode.Scroll -> config.enableScroll
            DanmakuMode.Top -> config.enableTop
            DanmakuMode.Bottom -> config.enableBottom
        }
        if (!shown) return
        val width = measure(item.text)
        val start = item.timeMs
        val (speed, end) = if (item.mode == DanmakuMode.Scroll) {
            // Longer text runs faster, from 1× at BaseTextLength up to MaxSpeedMultiplier× at MaxTextLength.
            val length = (width / density).coerceIn(BaseTextLength.value, MaxTextLength.value)
            val share = (length - BaseTextLength.value) / (MaxTextLength.value - BaseTextLength.value)
            val speed = pxPerMs * (1 + (MaxSpeedMultiplier - 1) * share)
            speed to start + ((widthPx + width) / speed).toLong()
        } else 0f to start + FixedMillis
        val lane = (0 until count).firstOrNull { lane ->
            val before = last[item.mode to lane] ?: return@firstOrNull true
            if (item.mode != DanmakuMode.Scroll) before.endMs <= start
            else (start - before.item.timeMs) * before.speed >= before.width &&
                (speed <= before.speed || (before.endMs - start) * speed <= widthPx)
        } ?: return
        val p = Placed(item, lane, width, speed, end)
        placed[item] = p
        last[item.mode to lane] = p
        longest = maxOf(longest, end - start)
    }
}

/**
 * Draws the comments of [session] that are due at the playback position [positionMs] (read about once a frame)
 * over the video, as [config] says: scrolling ones right to left and still ones in the top lanes within the display
 * area, still bottom ones from the bottom edge up. With [showControls], a row to send a comment at the current
 * position and to pause the comments.
 */
@Composable
fun DanmakuHost(
    session: DanmakuSession,
    positionMs: () -> Long,
    config: DanmakuConfig = DanmakuConfig.default,
    modifier: Modifier = Modifier,
    showControls: Boolean = false,
) {
    var position by remember { mutableLongStateOf(positionMs()) }
    var paused by remember { mutableStateOf(false) }
    var sent by remember { mutableIntStateOf(0) }
    LaunchedEffect(paused) {
        // On the main thread's own clock, as the player's position is.
        if (!paused) withContext(Dispatchers.Main) {
            while (true) {
                position = positionMs()
                delay(PollMillis)
            }
        }
    }
    val style = TextStyle(fontSize = config.style.fontSize, fontWeight = config.style.fontWeight)
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current.density
    BoxWithConstraints(modifier.fillMaxSize()) {
        val widthPx = constraints.maxWidth
        val heightPx = constraints.maxHeight
        val lineHeight = remember(style) { (measurer.measure("Ag", style).size.height * 1.2f).toInt().coerceAtLeast(1) }
        val lanes = remember(session, config, widthPx, heightPx, sent) {
            val count = (heightPx * config.displayArea / lineHeight).toInt().coerceAtLeast(1)
            Lanes(session, config, widthPx, count, config.baseSpeed * density / 1000f, density) {
                measurer.measure(it, style, softWrap = false, maxLines = 1).size.width
            }
        }
        for (p in lanes.visibleAt(position)) {
            val y = if (p.item.mode == DanmakuMode.Bottom) heightPx - (p.lane + 1) * lineHeight else p.lane * lineHeight
            val x = if (p.item.mode == DanmakuMode.Scroll) (widthPx - (position - p.item.timeMs) * p.speed).toInt()
                else (widthPx - p.width) / 2
            val color = if (config.enableColor) Color(0xFF000000.toInt() or p.item.color) else Color.White
            Box(Modifier.offset { IntOffset(x, y) }) {
                if (config.style.strokeWidth > 0f) BasicText(
                    p.item.text, Modifier.clearAndSetSemantics {}, softWrap = false, maxLines = 1,
                    style = style.copy(color = Color.Black.copy(alpha = config.style.alpha),
                        drawStyle = Stroke(config.style.strokeWidth * density)),
                )
                BasicText(p.item.text, softWrap = false, maxLines = 1, style = style.copy(color = color.copy(alpha = config.style.alpha)))
            }
        }
        if (showControls) {
            var draft by remember { mutableStateOf("") }
            Row(
                Modifier.align(Alignment.BottomCenter).padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedTextField(draft, { draft = it }, singleLine = true)
                Button(onClick = {
                    if (draft.isNotBlank()) {
                        session.send(DanmakuItem(position, DanmakuMode.Scroll, 0xFFFFFF, draft))
                        draft = ""
                        sent++
                    }
                }, content = sendButtonText)
                Button(onClick = { paused = !paused }, content = pauseButtonText)
            }
        }
    }
}
