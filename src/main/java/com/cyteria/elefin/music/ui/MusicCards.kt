/*
 * Shared pieces for the music screens: cover art, album and artist cards, section titles and track
 * rows. Artwork draws every image over a dark fill. The cards place it above one or two lines of
 * text. TrackLine is a single list row that AlbumTrackRow and QueueTrackRow both reuse with
 * different arguments. initialFocus gives a screen its first focus target, waiting one frame so
 * the requester is attached before focus is asked for. TrackRow and ArtistAlbumCard hand their
 * work to the apple package.
 */
package com.cyteria.elefin.music.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Card
import androidx.tv.material3.Icon
import androidx.tv.material3.IconButton
import androidx.tv.material3.ListItem
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.cyteria.elefin.music.model.Album
import com.cyteria.elefin.music.model.Artist
import com.cyteria.elefin.music.model.Track
import com.cyteria.elefin.music.ui.apple.AppleAlbumCard
import com.cyteria.elefin.music.ui.apple.AppleArtistTrackRow

/** Takes the focus once laid out, so the remote works as soon as a music screen opens. */
@Composable
internal fun Modifier.initialFocus(): Modifier {
    // Remembered so the same requester survives recomposition, and the effect below, keyed to it,
    // runs only once.
    val requester = remember { FocusRequester() }
    LaunchedEffect(requester) {
        // Waits one frame so the focusRequester modifier returned below is attached before focus
        // is requested.
        withFrameNanos { }
        // Any exception from requestFocus, for example when the node is still not attached, is
        // dropped so the screen still opens.
        runCatching { requester.requestFocus() }
    }
    return focusRequester(requester)
}

/** Cover art, or a dark square while there is none. */
@Composable
internal fun Artwork(url: String?, modifier: Modifier, shape: Shape = RoundedCornerShape(8.dp)) {
    // Clip comes before background, so the dark fill takes the same shape and shows whenever url
    // is null or the image has not loaded yet.
    AsyncImage(
        model = url,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = modifier.clip(shape).background(Color.DarkGray),
    )
}

@Composable
fun AlbumCard(album: Album, onClick: () -> Unit, onPlay: (() -> Unit)? = null) {
    // The 100dp width matches the square artwork and the 100dp minimum cell of the adaptive grid
    // on the home screen.
    Card(onClick = onClick, modifier = Modifier.width(100.dp)) {
        Box {
            Artwork(album.imageUrl, Modifier.size(100.dp))
            // The play button appears only when a handler is passed, overlaid on the artwork's
            // bottom-end corner. Its click is separate from the card's own onClick, so playing
            // does not open the album.
            if (onPlay != null) {
                IconButton(onClick = onPlay, modifier = Modifier.align(Alignment.BottomEnd)) {
                    Icon(Icons.Default.PlayArrow, contentDescription = "Play album", tint = Color.White)
                }
            }
        }
        Text(album.name, Modifier.padding(6.dp, 4.dp), maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Bold)
        Text(album.artist.orEmpty(), Modifier.padding(6.dp, 0.dp, 6.dp, 6.dp), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Held as a value so the explicit-composer AlbumCard below can call it as a ComposableLambda with
 * a Composer it is given.
 */
private val albumCard: @Composable (Album, () -> Unit, (() -> Unit)?) -> Unit = { album, onClick, onPlay -> AlbumCard(album, onClick, onPlay) }

/** The explicit-composer form that the compiler-lowered AlbumGridItem calls; bit 4 of [default] means onPlay was left out. */
@JvmName("AlbumCardLowered")
fun AlbumCard(album: Album, onClick: () -> Unit, onPlay: (() -> Unit)?, composer: Composer, changed: Int, default: Int) {
    (albumCard as ComposableLambda).invoke(album, onClick, if (default and 4 != 0) null else onPlay, composer, changed)
}

@Composable
fun ArtistCard(artist: Artist, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.width(100.dp)) {
        // 10dp of padding on each side plus the 80dp circle makes 100dp, exactly the card's width.
        Artwork(artist.imageUrl, Modifier.padding(10.dp).size(80.dp), CircleShape)
        Text(artist.name, Modifier.padding(6.dp, 0.dp, 6.dp, 8.dp), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

private val artistCard: @Composable (Artist, () -> Unit) -> Unit = { artist, onClick -> ArtistCard(artist, onClick) }

/** The explicit-composer form that the compiler-lowered ArtistGridItem calls. */
@JvmName("ArtistCardLowered")
fun ArtistCard(artist: Artist, onClick: () -> Unit, composer: Composer, changed: Int) {
    (artistCard as ComposableLambda).invoke(artist, onClick, composer, changed)
}

@Composable
fun ArtistAlbumCard(album: Album, onClick: () -> Unit) = AppleAlbumCard(album = album, onClick = onClick)

@Composable
fun SectionTitle(text: String) {
    // Every section heading gets the same 22sp bold white style and 8dp above and below.
    Text(text, Modifier.padding(vertical = 8.dp), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
}

/** One track line: its number (or a playing mark), name, [detail] below, and duration; [current] highlights it. */
@Composable
internal fun TrackLine(number: Int, track: Track, current: Boolean, playing: Boolean, detail: String?, onClick: () -> Unit) {
    ListItem(
        selected = current,
        onClick = onClick,
        headlineContent = { Text(track.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingContent = if (detail == null) null else { { Text(detail, fontSize = 12.sp, maxLines = 1) } },
        leadingContent = {
            if (playing) Icon(Icons.AutoMirrored.Filled.VolumeUp, contentDescription = "Playing", Modifier.size(20.dp)) else Text("$number")
        },
        trailingContent = { Text("%d:%02d".format(track.durationMs / 60_000, track.durationMs / 1000 % 60)) },
    )
}

@Composable
fun TrackRow(track: Track, number: Int, onClick: () -> Unit) = AppleArtistTrackRow(track = track, trackNumber = number, onClick = onClick)

/**
 * The track's artist becomes the second line, so a track with no artist gets a single-line row.
 */
@Composable
fun AlbumTrackRow(track: Track, trackNumber: Int, isCurrentTrack: Boolean, isPlaying: Boolean, onClick: () -> Unit) =
    TrackLine(trackNumber, track, isCurrentTrack, isPlaying, track.artist, onClick)

/**
 * Passes playing as false, so queue rows always show their position number and never the playing
 * icon, while isCurrent still highlights the row.
 */
@Composable
fun QueueTrackRow(track: Track, position: Int, isCurrent: Boolean, onClick: () -> Unit) =
    TrackLine(position, track, isCurrent, false, track.artist, onClick)
