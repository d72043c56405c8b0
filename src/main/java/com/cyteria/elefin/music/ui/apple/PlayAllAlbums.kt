/*
 * Collects the tracks of every album in the state's current list, in album order. It asks the
 * repository once per album, one album after another, and then starts playback of the combined
 * list from its first track.
 */
package com.cyteria.elefin.music.ui.apple

import android.content.Context

import androidx.compose.runtime.MutableState

import com.cyteria.elefin.music.data.MusicRepository
import com.cyteria.elefin.music.model.Album
import com.cyteria.elefin.music.model.Track
import com.cyteria.elefin.music.ui.startPlayback

suspend fun playAllAlbums(
    context: Context,
    albums: MutableState<List<Album>>,
    repository: MusicRepository,
) {
    val allTracks = mutableListOf<Track>()
    albums.value.forEach { album ->
        allTracks.addAll(repository.getTracksForAlbum(album.id))
    }
    
    // If there are no albums, or every album has no tracks, nothing plays and startPlayback is not
    // called.
    if (allTracks.isNotEmpty()) {
        startPlayback(context, allTracks, 0)
    }
}
