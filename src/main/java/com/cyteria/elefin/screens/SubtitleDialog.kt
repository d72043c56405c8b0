/*
 * Builds the movie's subtitle and audio track dialogs inside one shared titled panel. The subtitle
 * dialog holds two states, fetched details and a loading flag, and starts a refresh keyed on the
 * item's id. It reads subtitle streams from the fetched details once they exist, and from the item
 * passed in until then. Both dialogs hand row drawing to per-index row objects, listed in a column
 * capped at 360dp. A chosen row reports its stream and then dismisses, and the two small setters
 * write the subtitle dialog's states from outside a composable.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.tv.material3.ListItem
import androidx.tv.material3.ListItemDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.cyteria.elefin.R
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyfin.MediaStream

/** A titled dialog panel of choices. */
@Composable
private fun TrackDialog(title: String, onDismiss: () -> Unit, content: @Composable () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        // The panel is a fixed 420dp wide. Padding comes after background in the chain, so the
        // dark rounded fill covers the padded area too.
        Column(Modifier.width(420.dp).background(Color(0xFF1C1B1F), RoundedCornerShape(12.dp)).padding(16.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, color = Color.White, modifier = Modifier.padding(bottom = 8.dp))
            content()
        }
    }
}

/**
 * The movie's subtitle choice: asks the server to look for new subtitle files first, then lists the first media
 * source's subtitle streams after an "off" row. [onSubtitleSelected] gets the stream, or null for none.
 */
@Composable
fun SubtitleDialog(
    item: JellyfinItem,
    apiService: JellyfinApiService,
    onSubtitleSelected: (MediaStream?) -> Unit,
    onDismiss: () -> Unit,
) {
    val itemDetails = remember { mutableStateOf<JellyfinItem?>(null) }
    val isLoading = remember { mutableStateOf(true) }
    // Keyed on item.id, so the refresh runs once per item and restarts if the id changes. It is
    // cancelled when the dialog leaves composition.
    LaunchedEffect(item.id) { refreshSubtitleItemDetails(apiService, item, itemDetails, isLoading) }
    // Example: before details arrive, itemDetails is null, so the first source of the passed item
    // is read. With no sources, orEmpty yields an empty list rather than null.
    val streams = (itemDetails.value ?: item).mediaSources?.firstOrNull()?.mediaStreams.orEmpty().filter { it.type == "Subtitle" }
    val colors = ListItemDefaults.colors()
    // Remembered on the stream list and both callbacks, so the row object is rebuilt only when one
    // of them changes.
    val rows = remember(streams, onSubtitleSelected, onDismiss) { SubtitleTrackItemContent(streams, onSubtitleSelected, onDismiss, colors) }
    TrackDialog(stringResource(R.string.select_subtitles), onDismiss) {
        // Loading is checked before emptiness, so an empty list shows the loading text until the
        // flag clears. The list below is drawn in either case.
        when {
            isLoading.value -> Text(stringResource(R.string.loading_subtitles), color = Color.White)
            streams.isEmpty() -> Text(stringResource(R.string.no_subtitles_available), color = Color.White)
        }
        LazyColumn(Modifier.heightIn(max = 360.dp)) {
            item {
                // The off row is always first, even with no streams, and sends null before
                // closing.
                ListItem(selected = false, onClick = { onSubtitleSelected(null); onDismiss() },
                    headlineContent = { Text(stringResource(R.string.none_off)) }, modifier = Modifier.fillMaxWidth(), colors = colors)
            }
            // Row i draws streams[i], one place below the off row in the column.
            items(streams.size) { index -> rows(index) }
        }
    }
}

/** The movie's audio choice: the first media source's audio streams, the stored one marked. */
@Composable
fun AudioSelectionDialog(item: JellyfinItem, storedAudioIndex: Int?, onAudioSelected: (MediaStream) -> Unit, onDismiss: () -> Unit) {
    // Nothing is fetched here, so the streams come only from the item passed in.
    val streams = item.mediaSources?.firstOrNull()?.mediaStreams.orEmpty().filter { it.type == "Audio" }
    val colors = ListItemDefaults.colors()
    val rows = remember(streams, storedAudioIndex, onAudioSelected, onDismiss) {
        AudioSelectionItem(streams, storedAudioIndex, onAudioSelected, onDismiss, colors)
    }
    TrackDialog(stringResource(R.string.select_audio_track), onDismiss) {
        if (streams.isEmpty()) Text(stringResource(R.string.no_audio_tracks_available), color = Color.White)
        LazyColumn(Modifier.heightIn(max = 360.dp)) { items(streams.size) { index -> rows(this, index) } }
    }
}

@Composable
fun SubtitleHeadline(displayTitle: String, supportingText: String) {
    Column {
        Text(displayTitle)
        // The second line appears only when supportingText is non-empty, in smaller dimmed text.
        if (supportingText.isNotEmpty()) Text(supportingText, fontSize = 11.sp, color = Color.White.copy(alpha = 0.7f))
    }
}

@Composable
fun AudioSelectionListItemContent(displayTitle: String, codec: String) {
    Column {
        Text(displayTitle)
        // The codec is shown uppercased, so "aac" becomes "AAC". An empty codec drops the line.
        if (codec.isNotEmpty()) Text(codec.uppercase(), fontSize = 11.sp, color = Color.White.copy(alpha = 0.7f))
    }
}

/** Reports the chosen audio stream, then closes the dialog. */
class AudioSelectionClick(
    private val stream: MediaStream,
    private val onAudioSelected: (MediaStream) -> Unit,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The stream is reported before the dismiss callback runs.
        onAudioSelected(stream)
        onDismiss()
    }
}

internal fun setSubtitleItemDetails(itemDetails: MutableState<JellyfinItem?>, details: JellyfinItem?) {
    // Writing null here makes the subtitle dialog fall back to the passed item's streams.
    itemDetails.value = details
}

internal fun setSubtitleLoading(isLoading: MutableState<Boolean>, value: Boolean) {
    // Setting false lets the subtitle dialog show the no-subtitles message when its list is empty.
    isLoading.value = value
}
