/*
 * Hosts the music section as one composable that picks its screen from a single state value and
 * keeps its own back stack. Moving forward pushes the screen being shown and then shows the new
 * one. Going back pops the last pushed screen. If the stack is empty, control passes to the
 * caller, which here finishes the activity. The activity releases the shared player connection
 * only when it is really finishing.
 */
package com.cyteria.elefin

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.cyteria.elefin.music.player.PlayerConnection
import com.cyteria.elefin.music.ui.MusicHomeScreen
import com.cyteria.elefin.music.ui.apple.AppleAlbumScreen
import com.cyteria.elefin.music.ui.apple.AppleArtistScreen
import com.cyteria.elefin.music.ui.apple.AppleNowPlayingScreen

@Composable
fun MusicNavHost(onBack: () -> Unit) {
    // current and backStack are remembered, so they survive recomposition but start fresh if the
    // activity is recreated.
    var current by remember { mutableStateOf<MusicScreen>(MusicScreen.Home) }
    val backStack = remember { mutableStateListOf<MusicScreen>() }

    // Keyed on onBack, so a new callback rebuilds the lambda. Example: on screen C with [A, B]
    // stacked, one back shows B and leaves [A]. A second back shows A and leaves the stack empty,
    // so a third back calls onBack.
    val navigateBack = remember(onBack) {
        {
            if (backStack.isNotEmpty()) {
                current = backStack.removeAt(backStack.lastIndex)
            } else {
                onBack()
            }
        }
    }

    val navigateTo = remember<(MusicScreen) -> Unit> {
        { screen:MusicScreen ->
            backStack.add(current)
            current = screen
        }
    }

    when (val screen = current) {
        is MusicScreen.Home -> MusicHomeScreen(
            onArtistClick = { navigateTo(MusicScreen.Artist(it)) },
            onAlbumClick = { navigateTo(MusicScreen.Album(it)) },
            onNowPlayingClick = { navigateTo(MusicScreen.NowPlaying) },
            onBack = navigateBack,
        )
        is MusicScreen.Artist -> AppleArtistScreen(
            artistId = screen.artistId,
            onAlbumClick = { navigateTo(MusicScreen.Album(it)) },
            onBack = navigateBack,
        )
        is MusicScreen.Album -> AppleAlbumScreen(
            albumId = screen.albumId,
            onArtistClick = { navigateTo(MusicScreen.Artist(it)) },
            onBack = navigateBack,
        )
        is MusicScreen.NowPlaying -> AppleNowPlayingScreen(
            onBack = navigateBack,
            onAlbumClick = { navigateTo(MusicScreen.Album(it)) },
            onArtistClick = { navigateTo(MusicScreen.Artist(it)) },
        )
    }
}

/** The music section; leaving it (Back from the music home) stops the music. */
class MusicActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { JellyfinAppTheme { MusicNavHost(onBack = { finish() }) } }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false during a configuration change such as rotation, so the player
        // survives it; only a real exit releases it.
        if (isFinishing) PlayerConnection.release()
    }
}
