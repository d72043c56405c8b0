package com.cyteria.elefin.music.data

import kotlinx.serialization.Serializable

/** One item of the server's Items answer (MusicAlbum, MusicArtist or Audio), with the fields the music screens read. */
@Serializable
data class MusicItem(
    val Id: String,
    val Name: String = "",
    val Type: String? = null,
    val Album: String? = null,
    val AlbumId: String? = null,
    val AlbumArtist: String? = null,
    val AlbumArtists: List<ArtistInfo> = emptyList(),
    val ArtistItems: List<ArtistInfo> = emptyList(),
    val IndexNumber: Int? = null,
    val ProductionYear: Int? = null,
    val RunTimeTicks: Long? = null,
    val ImageTags: Map<String, String> = emptyMap(),
)
