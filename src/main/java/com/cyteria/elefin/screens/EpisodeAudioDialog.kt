/*
 * Shows a dialog listing an episode's audio streams, with a single Close button. The rows come
 * from EpisodeAudioItem, which is built once and kept until the streams, the stored index or
 * either callback changes. audioSelectionClick builds the action for a row: it logs the choice,
 * passes the stream's index on only if it is non-null, and always dismisses. AudioTrackHeadline is
 * the two-line label: the title, with a smaller channel line beneath it.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ListItemDefaults
import androidx.tv.material3.Text
import com.cyteria.elefin.R
import com.cyteria.elefin.jellyfin.MediaStream

/**
 * The audio tracks of an episode; a click stores the choice through [onAudioSelected] and closes the dialog.
 */
@Composable
fun EpisodeAudioDialog(
    audioStreams: List<MediaStream>,
    storedAudioIndex: Int?,
    onAudioSelected: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // The colors are read here because ListItemDefaults.colors() is composable and cannot be
    // called inside remember's calculation block.
    val colors = ListItemDefaults.colors()
    val row = remember(audioStreams, storedAudioIndex, onAudioSelected, onDismiss) {
        EpisodeAudioItem(audioStreams, storedAudioIndex, onAudioSelected, onDismiss, colors)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) } },
        title = { Text(stringResource(R.string.select_audio_track)) },
        text = {
            if (audioStreams.isEmpty()) {
                // An empty stream list shows this message in place of the list.
                Text(stringResource(R.string.no_audio_tracks_available))
            } else {
                // The list has audioStreams.size entries, so row receives each index from 0 up to
                // size minus 1.
                LazyColumn { items(audioStreams.size, contentType = EpisodeAudioItemContent({ "audio" }, audioStreams)) { row(this, it) } }
            }
        },
    )
}

@Composable
fun AudioTrackHeadline(title: String, channels: String) {
    Column {
        Text(title)
        // An empty channels string drops the second line, leaving only the title.
        if (channels.isNotEmpty()) Text(channels, color = Color.Gray, fontSize = 12.sp)
    }
}

/** Stores the track (a stream without an index is not stored) and closes the dialog. */
fun audioSelectionClick(displayTitle: String, stream: MediaStream, onAudioSelected: (Int) -> Unit, onDismiss: () -> Unit): () -> Unit = {
    Log.d("EpisodeAudioDialog", "Selected audio track: $displayTitle, Index=${stream.index}")
    stream.index?.let(onAudioSelected)
    onDismiss()
}
