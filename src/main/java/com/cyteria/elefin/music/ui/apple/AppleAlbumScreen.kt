/*
 * Album detail screen drawn over a blurred copy of the cover. One effect loads the album, then its
 * tracks, keyed by albumId. The header sits in a single lazy item, so it scrolls away with the
 * list. The track rows come from AlbumTrackItem, AlbumTrackKey and AlbumTrackContentType, all
 * built over the same track list. Play starts the list at its first track, Shuffle plays a
 * shuffled copy, and choosing a row plays the whole list from that row.
 */
package com.cyteria.elefin.music.ui.apple

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.IconButton
import androidx.tv.material3.Text
import com.cyteria.elefin.music.data.MusicRepository
import com.cyteria.elefin.music.model.Album
import com.cyteria.elefin.music.model.Track
import com.cyteria.elefin.music.player.PlayerConnection
import com.cyteria.elefin.music.ui.Artwork
import com.cyteria.elefin.music.ui.AlbumScreenContent
import com.cyteria.elefin.music.ui.AlbumTrackContentType
import com.cyteria.elefin.music.ui.initialFocus
import com.cyteria.elefin.music.ui.AlbumTrackItem
import com.cyteria.elefin.music.ui.AlbumTrackKey
import com.cyteria.elefin.music.ui.startPlayback

/** An album over its blurred cover: name, artist (opens the artist), Play, Shuffle and the numbered tracks. */
@Composable
fun AppleAlbumScreen(albumId: String, onArtistClick: (String) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val repository = remember { MusicRepository(context) }
    // Keyed on albumId, so opening another album resets album, tracks and error rather than
    // showing the previous album's data.
    var album by remember(albumId) { mutableStateOf<Album?>(null) }
    var tracks by remember(albumId) { mutableStateOf<List<Track>>(emptyList()) }
    var error by remember(albumId) { mutableStateOf<String?>(null) }
    BackHandler(onBack = onBack)

    LaunchedEffect(albumId) {
        try {
            // If getAlbum throws, tracks are never fetched. If only the track fetch fails, the
            // header still shows with the error and 0 tracks.
            album = repository.getAlbum(albumId)
            tracks = repository.getTracksForAlbum(albumId)
        } catch (e: Exception) {
            // Some exceptions carry no message, so toString is shown instead.
            error = e.message ?: e.toString()
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // imageUrl is null until the album loads.
        AppleBlurBackground(imageUrl = album?.imageUrl)
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
            item {
                IconButton(onClick = onBack, content = AlbumScreenContent.backButtonIcon)
                error?.let { Text("Could not load the album: $it", color = Color.White) }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Artwork(album?.imageUrl, Modifier.size(120.dp))
                    Column(Modifier.padding(start = 16.dp)) {
                        Text(album?.name.orEmpty(), color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                        // The artist button appears only when the album has an artist name, and
                        // clicking it does nothing when artistId is null.
                        album?.artist?.let { name -> Button(onClick = { album?.artistId?.let(onArtistClick) }) { Text(name) } }
                        // listOfNotNull drops a null year, so the line reads just "12 tracks".
                        // With a year, it reads the year, then " · ", then the count.
                        Text(listOfNotNull(album?.year, "${tracks.size} tracks").joinToString(" · "), color = Color.LightGray)
                    }
                }
                Row(Modifier.padding(vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(
                        onClick = { startPlayback(context, tracks, 0) },
                        modifier = Modifier.initialFocus(),
                        content = AlbumScreenContent.playButtonContent,
                    )
                    // shuffled returns a new list, so the rows below keep the album's order.
                    Button(onClick = { startPlayback(context, tracks.shuffled(), 0) }, content = AlbumScreenContent.shuffleButtonContent)
                }
            }
            // Captured once, so row clicks, keys and content types all index the same list from
            // this composition.
            val list = tracks
            // A row click passes its index into the unshuffled list, so the queue starts at the
            // row that was chosen. Current and playing marks come from PlayerConnection at
            // composition time.
            val rows = AlbumTrackItem(list, PlayerConnection.currentTrack?.id, PlayerConnection.isPlaying) { startPlayback(context, list, it) }
            // Track ids key the rows, so each row keeps its identity as the list changes, and ids
            // must be unique within the album.
            items(list.size, key = AlbumTrackKey({ _, t -> (t as Track).id }, list), contentType = AlbumTrackContentType(list)) {
                rows(this, it)
            }
        }
    }
}
