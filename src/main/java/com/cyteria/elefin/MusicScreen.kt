/*
 * Lists the music destinations; Artist and Album carry the id that their screen loads.
 */
package com.cyteria.elefin

sealed class MusicScreen {
    object Home : MusicScreen()
    data class Artist(val artistId: String) : MusicScreen()
    data class Album(val albumId: String) : MusicScreen()
    object NowPlaying : MusicScreen()
}
