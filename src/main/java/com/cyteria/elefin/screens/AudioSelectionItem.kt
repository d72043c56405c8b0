/*
 * Draws one audio track of a lazy list as a selectable TV list item. Each call takes a row index
 * into items, which must be in range, and shows the track's title and codec.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.tv.material3.ListItem
import androidx.tv.material3.ListItemColors

import com.cyteria.elefin.jellyfin.MediaStream

class AudioSelectionItem(
    private val items: List<MediaStream>,
    private val storedAudioIndex: Int?,
    private val onAudioSelected: (MediaStream) -> Unit,
    private val onDismiss: () -> Unit,
    private val listItemColors: ListItemColors,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val stream = items[index]
        // A track counts as selected only when its stream index equals storedAudioIndex and is
        // non-null, so a null index is never marked, even when no preference is stored.
        ListItem(
            selected = stream.index == storedAudioIndex && stream.index != null,
            onClick = remember(stream, onAudioSelected, onDismiss) {
                // Remembered against the stream and both callbacks, so recomposition reuses one
                // click handler until one of them changes.
                AudioSelectionClick(stream, onAudioSelected, onDismiss)
            },
            headlineContent = {
                AudioSelectionListItemContent(
                    displayTitle = stream.displayTitle ?: stream.language ?: "Unknown",
                    codec = stream.codec ?: "",
                )
            },
            colors = listItemColors,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
