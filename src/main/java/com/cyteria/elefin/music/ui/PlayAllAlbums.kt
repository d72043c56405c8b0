/*
 * Collects every track of the current albums, keeping album order, and starts playback from the
 * first track.
 */
package com.cyteria.elefin.music.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.music.data.MusicRepository
import com.cyteria.elefin.music.model.Album
import com.cyteria.elefin.music.model.Track

private suspend fun playAllAlbums(
    context: Context,
    albums: MutableState<List<Album>>,
    repository: MusicRepository,
) {
    val tracks = mutableListOf<Track>()
    // The list is read once, so albums added to the state during the loop are not included.
    for (album in albums.value) tracks.addAll(repository.getTracksForAlbum(album.id))
    // With no tracks, nothing starts, since index 0 would not exist.
    if (tracks.isNotEmpty()) startPlayback(context, tracks, 0)
}
