package com.cyteria.elefin.music.model

/** One audio item; [streamUrl] carries the token, so the player needs no header. */
data class Track(
    val id: String,
    val name: String,
    val album: String?,
    val albumId: String?,
    val artist: String?,
    val artistId: String?,
    val trackNumber: Int?,
    val durationMs: Long,
    val imageUrl: String?,
    val streamUrl: String,
)
