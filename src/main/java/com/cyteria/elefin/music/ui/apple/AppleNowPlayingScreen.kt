/*
 * Shows the current track over its blurred cover, with previous, play/pause and next controls, and
 * can swap in the play queue. The track, queue, current index and playing flag are read from
 * `PlayerConnection` on every composition. Only the local `showQueue` flag chooses between the
 * three views: nothing playing, the queue, or the player. Two back handlers share the Back key:
 * while the queue is open, Back closes it, otherwise it calls `onBack`. The artist and album
 * buttons navigate by the ids the track carries.
 */
package com.cyteria.elefin.music.ui.apple

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.Icon
import androidx.tv.material3.IconButton
import androidx.tv.material3.Text
import com.cyteria.elefin.music.player.PlayerConnection
import com.cyteria.elefin.music.ui.Artwork
import com.cyteria.elefin.music.ui.NowPlayingScreenContent
import com.cyteria.elefin.music.ui.QueueItemContentType
import com.cyteria.elefin.music.ui.QueueItemKey
import com.cyteria.elefin.music.ui.QueueTrackItem
import com.cyteria.elefin.music.ui.initialFocus

/** The current track over its blurred cover, with previous, play/pause and next, and the queue on request. */
@Composable
fun AppleNowPlayingScreen(onBack: () -> Unit, onAlbumClick: (String) -> Unit, onArtistClick: (String) -> Unit) {
    // `remember` has no key, so the flag survives track changes: the queue stays open while the
    // queue advances.
    var showQueue by remember { mutableStateOf(false) }
    // Read from `PlayerConnection` at each composition.
    val track = PlayerConnection.currentTrack
    BackHandler(onBack = onBack)
    // With `androidx.activity`, the handler composed last takes precedence while enabled. So while
    // the queue is open, Back closes it, and otherwise the first handler calls `onBack`.
    BackHandler(enabled = showQueue) { showQueue = false }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AppleBlurBackground(imageUrl = track?.imageUrl)
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            when {
                // The null check comes first, so the queue and the controls are only ever shown
                // with a track to go with them.
                track == null -> {
                    IconButton(onClick = onBack, modifier = Modifier.initialFocus(), content = NowPlayingScreenContent.nothingPlayingBackButtonIcon)
                    Text("Nothing is playing", color = Color.White)
                }
                showQueue -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        IconButton(
                            onClick = { showQueue = false },
                            modifier = Modifier.initialFocus(),
                            content = NowPlayingScreenContent.queueBackButtonIcon,
                        )
                        Text("Queue", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    }
                    val queue = PlayerConnection.queue
                    // One item builder serves every row. It gets the queue, the index of the
                    // current entry and `playAt`, which receives clicks.
                    val queueItem = QueueTrackItem(queue, PlayerConnection.currentIndex, PlayerConnection::playAt)
                    LazyColumn {
                        // The key is the queue position, not the track, so the same track queued
                        // twice still gets two distinct keys.
                        items(queue.size, key = QueueItemKey({ index, _ -> index }, queue), contentType = QueueItemContentType(queue)) {
                            queueItem(this, it)
                        }
                    }
                }
                else -> {
                    Row(Modifier.fillMaxWidth()) {
                        IconButton(onClick = onBack, content = NowPlayingScreenContent.backButtonIcon)
                        // The weighted spacer pushes the queue button to the right edge.
                        Spacer(Modifier.weight(1f))
                        IconButton(onClick = { showQueue = true }, content = NowPlayingScreenContent.queueIcon)
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Artwork(track.imageUrl, Modifier.size(140.dp))
                        Column(Modifier.padding(start = 16.dp)) {
                            Text(track.name, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                            // A button appears only when the track has an artist or album name. A
                            // click does nothing when the matching id is null.
                            track.artist?.let { name -> Button(onClick = { track.artistId?.let(onArtistClick) }) { Text(name) } }
                            track.album?.let { name -> Button(onClick = { track.albumId?.let(onAlbumClick) }) { Text(name) } }
                        }
                    }
                    Row(Modifier.padding(top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Previous, play/pause and next go straight to `PlayerConnection` as
                        // function references.
                        IconButton(onClick = PlayerConnection::previous, content = NowPlayingScreenContent.previousButtonIcon)
                        // Play/pause takes the initial focus, so OK on the remote toggles playback
                        // at once.
                        IconButton(onClick = PlayerConnection::togglePlayPause, modifier = Modifier.initialFocus()) {
                            // The playing flag is read inside the button's content, so the icon
                            // follows it.
                            val playing = PlayerConnection.isPlaying
                            Icon(
                                if (playing) Icons.Default.Pause else Icons.Default.PlayArrow,
                                contentDescription = if (playing) "Pause" else "Play",
                                modifier = Modifier.size(40.dp),
                                tint = Color.White,
                            )
                        }
                        IconButton(onClick = PlayerConnection::next, content = NowPlayingScreenContent.nextButtonIcon)
                    }
                }
            }
        }
    }
}
