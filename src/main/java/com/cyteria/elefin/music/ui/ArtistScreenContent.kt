/*
 * Supplies the artist screen's fixed composable pieces, each a lambda created once in the object
 * and typed with the scope it must run in. RowScope pieces fill button rows, LazyItemScope pieces
 * are lazy list items, and the BoxScope one draws the back icon. Both headers emit a spacer before
 * calling SectionTitle, so the gap above a section travels with its header.
 */
package com.cyteria.elefin.music.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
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

object ArtistScreenContent {

    internal val backButtonIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }

    /**
     * Adds 24dp above the title and nothing below it, unlike albumsItem, so whatever comes next
     * sits directly under the title.
     */
    internal val popularTracksItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(24.dp))
        SectionTitle("Popular Tracks")
    }

    internal val playAllButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.PlayArrow,
            modifier = Modifier.size(20.dp),
            contentDescription = null
        )

        Spacer(modifier = Modifier.width(8.dp))

        Text(
            text = "Play All",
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

    /**
     * 32dp above the title and 16dp below it separate the album section from the content on either
     * side.
     */
    internal val albumsItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(32.dp))

        SectionTitle("Albums")

        Spacer(modifier = Modifier.height(16.dp))
    }
}
