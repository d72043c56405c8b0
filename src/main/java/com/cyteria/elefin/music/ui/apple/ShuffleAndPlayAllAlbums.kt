/*
 * Works like playing all albums, but the combined track list of every album is shuffled before
 * playback starts at index 0.
 */
package com.cyteria.elefin.music.ui.apple

import android.content.Context

import androidx.compose.runtime.MutableState

import com.cyteria.elefin.music.data.MusicRepository
import com.cyteria.elefin.music.model.Album
import com.cyteria.elefin.music.model.Track
import com.cyteria.elefin.music.ui.startPlayback

suspend fun shuffleAndPlayAllAlbums(
    context: Context,
    albums: MutableState<List<Album>>,
    repository: MusicRepository,
) {
    val allTracks = mutableListOf<Track>()
    albums.value.forEach { album ->
        allTracks.addAll(repository.getTracksForAlbum(album.id))
    }
    
    if (allTracks.isNotEmpty()) {
        // shuffled() returns a new list, so allTracks keeps its fetched order. Playback starts at
        // the first track of the shuffled list.
        startPlayback(context, allTracks.shuffled(), 0)
    }
}
