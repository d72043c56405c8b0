/*
 * Draws one episode tile and turns the remote's OK key into either a click or a long press. Focus
 * changes set the outline colour and are passed up through onFocus. An OK key-down records the
 * time and starts a coroutine with the system long-press timeout. The matching key-up clears that
 * time and clicks only if the coroutine is still active, so a press that outlasted it gives no
 * click. The tile shows the server's primary image with a watched mark or a progress bar over it,
 * then the episode number and name.
 */
package com.cyteria.elefin.screens

import android.view.ViewConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.cyteria.elefin.R
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * An episode of the series screen's row: its still, a watched mark or the progress, the number and the
 * name. OK pressed and released clicks; OK held for the long-press time calls [onLongPress] instead.
 */
@Composable
fun EpisodeCard(
    episode: JellyfinItem,
    apiService: JellyfinApiService,
    onClick: () -> Unit,
    onFocus: (Boolean) -> Unit,
    onLongPress: (() -> Unit)?,
    focusRequester: FocusRequester,
    showDebugOutlines: Boolean,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Kept as a state holder rather than a delegate so it can be handed to episodeCardLongPress;
    // null means no OK press is in progress.
    val keyDownTime = remember { mutableStateOf<Long?>(null) }
    // The coroutine for the current press; whether it is still active at key-up is what tells a
    // click from a long press.
    var longPressJob by remember { mutableStateOf<Job?>(null) }
    var isFocused by remember { mutableStateOf(false) }
    // A missing userData counts as unplayed with 0% progress.
    val played = episode.userData?.played == true
    val percentage = episode.userData?.playedPercentage ?: 0.0
    // Focus wins over the debug outline, so a focused card is white even with debug outlines on.
    val outline = when {
        isFocused -> Color.White
        showDebugOutlines -> Color.Red
        else -> Color.Transparent
    }
    Column(
        modifier = Modifier
            .width(120.dp)
            .focusRequester(focusRequester)
            .onFocusChanged {
                isFocused = it.isFocused
                onFocus(it.isFocused)
            }
            .onPreviewKeyEvent { event ->
                if (event.key != Key.DirectionCenter && event.key != Key.Enter) return@onPreviewKeyEvent false
                // Auto-repeat key-downs arrive while keyDownTime is already set and are ignored,
                // so one held press starts only one coroutine.
                if (event.type == KeyEventType.KeyDown && keyDownTime.value == null) {
                    keyDownTime.value = System.currentTimeMillis()
                    longPressJob = scope.launch {
                        // Gets the system long-press timeout in milliseconds, the optional
                        // callback and the key-down holder.
                        episodeCardLongPress(ViewConfiguration.getLongPressTimeout().toLong(), onLongPress, keyDownTime)
                    }
                } else if (event.type == KeyEventType.KeyUp) {
                    keyDownTime.value = null
                    // Released before the long press fired: an ordinary click.
                    if (longPressJob?.isActive == true) {
                        // Cancelling before onClick keeps the long-press path from also running
                        // for this same press.
                        longPressJob?.cancel()
                        onClick()
                    }
                }
                // Every OK event is consumed, so the clickable below never acts on OK keys and
                // cannot click a second time; it still serves pointer clicks.
                true
            }
            .clickable(onClick = onClick)
            .border(2.dp, outline, RoundedCornerShape(6.dp))
            .padding(4.dp)
    ) {
        // The 16:9 dark box reserves the still's space and shows grey wherever no image is drawn.
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.DarkGray)) {
            // The URL asks for the Primary image and passes its tag, which is null when the item
            // has no tags; the service's headers go with every request.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(apiService.getImageUrl(episode.id, "Primary", episode.imageTags?.get("Primary")))
                    .headers(apiService.getImageRequestHeaders())
                    .build(),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth(),
            )
            // A played episode shows only the check mark, even if it also has a stored percentage.
            if (played) {
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = stringResource(R.string.watched),
                    modifier = Modifier.align(Alignment.TopEnd).padding(2.dp),
                    tint = Color.White,
                )
            } else if (percentage > 0.0) {
                // The bar's width is the percentage as a fraction of the still: 42.5 fills 0.425
                // of it.
                Box(
                    modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth((percentage / 100).toFloat())
                        .height(3.dp).background(Color(0xFFA78BFA))
                )
            }
        }
        // An episode without an index number shows as number 0.
        Text(stringResource(R.string.e_number, episode.indexNumber ?: 0), color = Color.LightGray, fontSize = 11.sp)
        // Long names are cut to one line with an ellipsis.
        Text(episode.name, color = Color.White, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
