package com.cyteria.elefin.music.ui

import android.content.Context
import android.util.Log
import com.cyteria.elefin.music.model.Track
import com.cyteria.elefin.music.player.PlayerConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Plays [tracks] as the new queue, from [startIndex] (an index outside the list starts at the nearest end). */
fun startPlayback(context: Context, tracks: List<Track>, startIndex: Int) {
    PlayerConnection.play(context, tracks, startIndex)
}

/** Runs [block], which fetches tracks and starts them, in this scope; a failed fetch is logged and plays nothing. */
internal fun CoroutineScope.launchPlayback(block: suspend () -> Unit) {
    launch {
        try {
            block()
        } catch (e: Exception) {
            Log.w("startPlayback", "could not load the tracks", e)
        }
    }
}
