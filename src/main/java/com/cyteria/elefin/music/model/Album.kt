package com.cyteria.elefin.music.model

/** A music album of the server's library; [artistId] is its first album artist. */
data class Album(
    val id: String,
    val name: String,
    val artist: String?,
    val artistId: String?,
    val year: Int?,
    val imageUrl: String?,
)
