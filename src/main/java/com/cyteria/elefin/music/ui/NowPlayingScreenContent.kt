/*
 * Provides the now playing screen's icon content as BoxScope lambdas, each built once in the
 * object and passed by callers as the inner content of an icon button or box. Every lambda draws
 * one white Icon with a spoken description and takes no parameters, so click handling and enabled
 * state belong to the caller. The skip icons set a 40dp size, while the back and queue icons set
 * none and take the Icon default size.
 */
package com.cyteria.elefin.music.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.QueueMusic
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon

object NowPlayingScreenContent {

    internal val backButtonIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }

    /**
     * This renders the same as backButtonIcon and nothingPlayingBackButtonIcon. Editing one
     * leaves the others unchanged.
     */
    internal val queueBackButtonIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }

    internal val queueIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.QueueMusic,
            contentDescription = "Queue",
            tint = Color.White
        )
    }

    /**
     * Previous and next both use 40dp, so the two skip buttons match in size; changing only one
     * makes them uneven.
     */
    internal val previousButtonIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.SkipPrevious,
            contentDescription = "Previous",
            modifier = Modifier.size(40.dp),
            tint = Color.White
        )
    }

    internal val nextButtonIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.SkipNext,
            contentDescription = "Next",
            modifier = Modifier.size(40.dp),
            tint = Color.White
        )
    }

    internal val nothingPlayingBackButtonIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }
}
