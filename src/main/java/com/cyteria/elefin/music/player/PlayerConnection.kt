package com.cyteria.elefin.music.player

/**
 * Log tag for this file only; other files keep their own.
 */
private const val TAG = "PlayerConnection"
