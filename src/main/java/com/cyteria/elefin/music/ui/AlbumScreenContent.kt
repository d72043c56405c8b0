/*
 * Keeps the album screen's button contents as composable lambdas held in vals, so each is created
 * once and callers pass the same instance to a button's content slot. The RowScope lambdas place
 * an icon, an 8dp spacer and a label from left to right, and the BoxScope one draws a single white
 * icon. None takes parameters or reads state, so click and focus handling stay with the caller.
 */
package com.cyteria.elefin.music.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text

object AlbumScreenContent {

    /**
     * The icon has no description because the "Play" label beside it names the button; at 24dp it
     * is larger than the shuffle icon.
     */
    internal val playButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.PlayArrow,
            modifier = Modifier.size(24.dp),
            contentDescription = null
        )

        Spacer(modifier = Modifier.width(8.dp))

        Text(
            text = "Play",
            fontWeight = FontWeight.Bold
        )
    }

    internal val shuffleButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Shuffle,
            modifier = Modifier.size(20.dp),
            contentDescription = null
        )

        Spacer(modifier = Modifier.width(8.dp))

        Text("Shuffle")
    }

    internal val backButtonIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }
}
