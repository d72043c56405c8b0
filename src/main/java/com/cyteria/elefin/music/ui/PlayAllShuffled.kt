/*
 * Collects every track of the current albums and starts playing them in a random order.
 */
package com.cyteria.elefin.music.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.music.data.MusicRepository
import com.cyteria.elefin.music.model.Album
import com.cyteria.elefin.music.model.Track

private suspend fun playAllShuffled(
    context: Context,
    albums: MutableState<List<Album>>,
    repository: MusicRepository,
) {
    val tracks = mutableListOf<Track>()
    for (album in albums.value) tracks.addAll(repository.getTracksForAlbum(album.id))
    // Makes a new shuffled list; with albums of 3 and 2 tracks, any of the 5 tracks may play
    // first.
    val shuffled = tracks.shuffled()
    // With no tracks, nothing starts, since index 0 would not exist.
    if (shuffled.isNotEmpty()) startPlayback(context, shuffled, 0)
}
