/*
 * Music home screen with a tab bar, an optional now-playing bar and one content area that switches
 * by tab. One effect fetches all albums, recently added albums and artists, sorting the artists.
 * It stores them together in a HomeData, or stores the failure message. The content area checks
 * error, loading and empty states before the selected tab. Home shows two horizontal rows, and the
 * other tabs show a grid of artists or albums. Album play buttons start playback through
 * launchPlayback in this screen's coroutine scope.
 */
package com.cyteria.elefin.music.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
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
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.IconButton
import androidx.tv.material3.Text
import com.cyteria.elefin.music.data.MusicRepository
import com.cyteria.elefin.music.model.Album
import com.cyteria.elefin.music.model.Artist
import com.cyteria.elefin.music.player.PlayerConnection

/**
 * Grouping the three lists means they appear in a single state write. If any fetch fails, data
 * stays null and none are shown.
 */
private class HomeData(val albums: List<Album>, val recent: List<Album>, val artists: List<Artist>)

/** The music home: tabs Home (recently added albums, artists), Artists and Albums, and a bar for what is playing. */
@Composable
fun MusicHomeScreen(onArtistClick: (String) -> Unit, onAlbumClick: (String) -> Unit, onNowPlayingClick: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    /**
     * Created once while the screen is in composition and shared by the load effect and playAlbum.
     */
    val repository = remember { MusicRepository(context) }
    val scope = rememberCoroutineScope()
    /**
     * Plain remember, so the chosen tab lasts only while the screen stays in composition.
     */
    var tab by remember { mutableStateOf(MusicTab.HOME) }
    var data by remember { mutableStateOf<HomeData?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    /**
     * Remembered so every album card gets the same lambda instance. The scope comes from
     * rememberCoroutineScope, so a pending fetch is cancelled when the screen leaves composition.
     */
    val playAlbum = remember<(Album) -> Unit> { { album -> scope.launchPlayback { playAlbumTracks(repository, album, context) } } }
    BackHandler(onBack = onBack)

    /**
     * Keyed on Unit, so the fetch runs once per entry into composition. The three calls run in
     * order, and the first exception skips the rest.
     */
    LaunchedEffect(Unit) {
        try {
            data = HomeData(repository.getAlbums(), repository.getRecentAlbums(), repository.getArtists().sortedWith(ArtistNameComparator()))
        } catch (e: Exception) {
            // Some exceptions carry no message, so toString gives at least the exception class.
            error = e.message ?: e.toString()
        }
    }

    Column(Modifier.fillMaxSize().background(Color.Black).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            IconButton(onClick = onBack, content = MusicHomeScreenContent.backButtonIcon)
            // Buttons follow the enum's declaration order. Each label is the lowercased name with
            // its first letter capitalised, so HOME shows as "Home". Only the Home button takes
            // initial focus.
            MusicTab.entries.forEach { t ->
                Button(onClick = { tab = t }, modifier = if (t == MusicTab.HOME) Modifier.initialFocus() else Modifier) {
                    Text(t.name.lowercase().replaceFirstChar { it.uppercase() }, fontWeight = if (t == tab) FontWeight.Bold else FontWeight.Normal)
                }
            }
        }
        // The bar appears only when PlayerConnection reports a current track.
        PlayerConnection.currentTrack?.let { track ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Button(onClick = onNowPlayingClick) { Text("Now Playing: ${track.name}", maxLines = 1) }
                MusicHomeScreenContent.widthSpacer()
                IconButton(onClick = PlayerConnection::next, content = MusicHomeScreenContent.nextButtonIcon)
            }
        }
        // Copied to a local because a delegated var cannot be smart cast, and the branches below
        // need home as non-null.
        val home = data
        // Branch order matters: an error hides everything, and the empty message needs both albums
        // and artists empty. Recent albums are not checked, so empty albums with some artists
        // still show the tabs.
        when {
            error != null -> Text("Could not load music: $error", color = Color.White)
            home == null -> Text("Loading…", color = Color.White)
            home.albums.isEmpty() && home.artists.isEmpty() -> Text("No music in this library", color = Color.White)
            tab == MusicTab.HOME -> LazyColumn(contentPadding = PaddingValues(vertical = 8.dp)) {
                item { SectionTitle("Recently Added") }
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The key lambdas use Album and Artist ids. Ids must be unique within each
                        // row, because lazy lists reject duplicate keys.
                        val albumItem = MusicHomeAlbumItem(home.recent, onAlbumClick, playAlbum)
                        items(
                            home.recent.size,
                            key = MusicHomeAlbumKey({ (it as Album).id }, home.recent),
                            contentType = MusicHomeAlbumContentType(MusicHomeAlbumNoContentType, home.recent),
                        ) { albumItem(this, it) }
                    }
                }
                item { SectionTitle("Your Artists") }
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        val artistItem = MusicHomeArtistItem(home.artists, onArtistClick)
                        items(
                            home.artists.size,
                            key = MusicHomeArtistKey({ (it as Artist).id }, home.artists),
                            contentType = MusicHomeArtistContentType(MusicHomeArtistNoContentType, home.artists),
                        ) { artistItem(this, it) }
                    }
                }
            }
            // Every artist takes a single grid cell. The casts let the typed Artist helpers fill
            // the grid's untyped slots.
            tab == MusicTab.ARTISTS -> MusicGrid {
                @Suppress("UNCHECKED_CAST")
                items(
                    home.artists.size,
                    key = ArtistGridKey({ (it as Artist).id }, home.artists),
                    span = ArtistGridSpan({ _, _ -> GridItemSpan(1) }, home.artists),
                    contentType = ArtistGridContentType(ArtistGridNoContentType as (Any?) -> Any?, home.artists),
                    itemContent = ArtistGridItem(home.artists, onArtistClick) as @Composable LazyGridItemScope.(Int) -> Unit,
                )
            }
            else -> MusicGrid {
                // Any tab other than Home or Artists shows the album grid, built the same way as
                // the artist grid.
                @Suppress("UNCHECKED_CAST")
                items(
                    home.albums.size,
                    key = AlbumGridKey({ (it as Album).id }, home.albums),
                    span = AlbumGridSpan({ _, _ -> GridItemSpan(1) }, home.albums),
                    contentType = AlbumGridContentType(AlbumGridNoContentType as (Any?) -> Any?, home.albums),
                    itemContent = AlbumGridItem(home.albums, onAlbumClick) as @Composable LazyGridItemScope.(Int) -> Unit,
                )
            }
        }
    }
}

@Composable
private fun MusicGrid(content: androidx.compose.foundation.lazy.grid.LazyGridScope.() -> Unit) {
    // Adaptive fits as many columns of at least 100dp as the width allows. For 1000dp with 12dp
    // spacing, (1000 + 12) / (100 + 12) gives 9 columns, each about 100.4dp wide.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(100.dp),
        contentPadding = PaddingValues(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}
