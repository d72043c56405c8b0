/*
 * Shows one artist's page. When `artistId` changes, it loads the artist, their albums and their
 * top tracks from `MusicRepository`, in that order. It then lays out a single `LazyColumn`: a
 * header with back, name, load error, Play All and Shuffle, then the popular tracks, then a
 * horizontal row of album cards. The header's backdrop is the artist's blurred image. The loaded
 * lists are held as `MutableState` objects and handed on as such to the playback helpers and to
 * each track row. `AppleAlbumCard` and `AppleArtistTrackRow` are the small building blocks for the
 * album row and a track line.
 */
package com.cyteria.elefin.music.ui.apple

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.Card
import androidx.tv.material3.IconButton
import androidx.tv.material3.Text
import com.cyteria.elefin.music.data.MusicRepository
import com.cyteria.elefin.music.model.Album
import com.cyteria.elefin.music.model.Artist
import com.cyteria.elefin.music.model.Track
import com.cyteria.elefin.music.ui.Artwork
import com.cyteria.elefin.music.ui.ArtistScreenContent
import com.cyteria.elefin.music.ui.TrackLine
import com.cyteria.elefin.music.ui.initialFocus
import com.cyteria.elefin.music.ui.launchPlayback

/** An artist: Play All and Shuffle over all their albums, their popular tracks, then their albums. */
@Composable
fun AppleArtistScreen(artistId: String, onAlbumClick: (String) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    // `remember` has no key here, so one repository serves the screen for its whole life, across
    // changes of `artistId`.
    val repository = remember { MusicRepository(context) }
    val scope = rememberCoroutineScope()
    // These four are keyed on `artistId`, so opening another artist starts again from null and
    // empty lists instead of showing the previous artist's data until the new load finishes.
    var artist by remember(artistId) { mutableStateOf<Artist?>(null) }
    // `albums` and `topTracks` stay as state objects, not delegated vars, because the state object
    // itself is passed to the playback helpers and to `TrackListItem`.
    val albums = remember(artistId) { mutableStateOf<List<Album>>(emptyList()) }
    val topTracks = remember(artistId) { mutableStateOf<List<Track>>(emptyList()) }
    var error by remember(artistId) { mutableStateOf<String?>(null) }
    BackHandler(onBack = onBack)

    // The loads run one after another in one `try`. If `getArtist` throws, the albums and tracks
    // stay empty. If only the top tracks fail, the artist and albums are already shown. The effect
    // is cancelled and restarted when `artistId` changes.
    LaunchedEffect(artistId) {
        try {
            artist = repository.getArtist(artistId)
            albums.value = repository.getAlbumsForArtist(artistId)
            topTracks.value = repository.getTopTracksForArtist(artistId)
        } catch (e: Exception) {
            // Some exceptions carry no message, so `toString` gives at least the exception's class
            // name.
            error = e.message ?: e.toString()
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The image URL is null until the artist has loaded.
        AppleBlurBackground(imageUrl = artist?.imageUrl)
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onBack, content = ArtistScreenContent.backButtonIcon)
                    Text(artist?.name.orEmpty(), Modifier.padding(start = 8.dp), color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                }
                // The error line sits inside the first item, under the title, so it scrolls with
                // the header.
                error?.let { Text("Could not load the artist: $it", color = Color.White) }
                Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Both buttons pass the albums state object, not a copy of its list, and run
                    // the work through `launchPlayback` on the screen's coroutine scope.
                    Button(
                        onClick = { scope.launchPlayback { playAllAlbums(context, albums, repository) } },
                        modifier = Modifier.initialFocus(),
                        content = ArtistScreenContent.playAllButtonContent,
                    )
                    Button(
                        onClick = { scope.launchPlayback { shuffleAndPlayAllAlbums(context, albums, repository) } },
                        content = ArtistScreenContent.shuffleButtonContent,
                    )
                }
            }
            item(content = ArtistScreenContent.popularTracksItem)
            // The list is read once here, and the key and content-type lookups are built over this
            // same list, so every index the lazy column asks for is in range of `tracks.size`.
            val tracks = topTracks.value
            // Keys are track ids; a lazy list throws on duplicate keys. `NoContentTypeForTracks`
            // makes every content type null.
            items(tracks.size, key = TrackItemKey({ (it as Track).id }, tracks), contentType = TrackItemContentType(NoContentTypeForTracks, tracks)) {
                TrackListItem(this, it, tracks, context, topTracks)
            }
            item(content = ArtistScreenContent.albumsItem)
            item {
                // The read happens inside the item, so a change of albums recomposes only this
                // row.
                val list = albums.value
                LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Album ids are the keys, and `NoContentTypeForAlbums` gives every card a null
                    // content type.
                    items(list.size, key = AlbumItemKey({ (it as Album).id }, list), contentType = AlbumItemContentType(NoContentTypeForAlbums, list)) {
                        AlbumListItem(this, it, list, onAlbumClick)
                    }
                }
            }
        }
    }
}

/** An album on an artist's page: cover, name and year. */
@Composable
fun AppleAlbumCard(album: Album, onClick: () -> Unit) {
    // The card width matches the 140 dp artwork, so long names are cut with an ellipsis at that
    // width.
    Card(onClick = onClick, modifier = Modifier.width(140.dp)) {
        Artwork(album.imageUrl, Modifier.size(140.dp))
        Text(album.name, Modifier.padding(6.dp, 4.dp), maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Bold)
        // An album without a year gets an empty line, so all cards keep the same height.
        Text(album.year?.toString().orEmpty(), Modifier.padding(6.dp, 0.dp, 6.dp, 6.dp), fontSize = 12.sp)
    }
}

/** A popular track of an artist, with its album below. */
@Composable
fun AppleArtistTrackRow(track: Track, trackNumber: Int, onClick: () -> Unit) =
    TrackLine(trackNumber, track, current = false, playing = false, detail = track.album, onClick = onClick)
