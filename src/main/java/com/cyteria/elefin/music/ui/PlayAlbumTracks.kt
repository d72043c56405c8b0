/*
 * Suspends while the repository fetches an album's tracks, then starts playback from the first
 * track.
 */
package com.cyteria.elefin.music.ui

import android.content.Context
import com.cyteria.elefin.music.data.MusicRepository
import com.cyteria.elefin.music.model.Album

internal suspend fun playAlbumTracks(repository: MusicRepository, album: Album, context: Context) {
    val tracks = repository.getTracksForAlbum(album.id)
    // An album with no tracks starts no playback.
    if (tracks.isNotEmpty()) {
        startPlayback(context, tracks, 0)
    }
}
