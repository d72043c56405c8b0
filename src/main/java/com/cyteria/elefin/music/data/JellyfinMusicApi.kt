package com.cyteria.elefin.music.data

/**
 * File-private, so same-named constants in other files of this package don't clash.
 */
private const val TAG = "JellyfinMusicApi"
