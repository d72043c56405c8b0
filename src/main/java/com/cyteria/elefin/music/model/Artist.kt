package com.cyteria.elefin.music.model

/** A music artist of the server's library. */
data class Artist(
    val id: String,
    val name: String,
    val imageUrl: String?,
)
