/*
 * Renders one row of a TV list of subtitle streams. The class holds the streams, a selection
 * callback, a dismiss callback and colors. invoke(index) derives a title and a summary of the
 * stream's flags, then shows a full-width ListItem that reports the stream and then dismisses when
 * clicked.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.tv.material3.ListItem
import androidx.tv.material3.ListItemColors
import com.cyteria.elefin.jellyfin.MediaStream

class SubtitleTrackItemContent(
    private val items: List<com.cyteria.elefin.jellyfin.MediaStream>,
    private val onSubtitleSelected: (com.cyteria.elefin.jellyfin.MediaStream?) -> Unit,
    private val onDismiss: () -> Unit,
    private val listItemColors: androidx.tv.material3.ListItemColors
) {
    @Composable
    operator fun invoke(index: Int) {
        val stream = items[index]
        // The title falls back from displayTitle to language to "Unknown"; for example, a null
        // displayTitle with language "eng" gives "eng".
        val displayTitle = stream.displayTitle ?: stream.language ?: "Unknown"
        // Set flags are joined with ", " in the fixed order Default, Forced, External. "== true"
        // treats null as unset, so isDefault and isExternal true give "Default, External", and no
        // flags give "".
        val supportingText = buildString {
            if (stream.isDefault == true) append("Default")
            if (stream.isForced == true) {
                if (isNotEmpty()) append(", ")
                append("Forced")
            }
            if (stream.isExternal == true) {
                if (isNotEmpty()) append(", ")
                append("External")
            }
        }
        val modifier = Modifier.fillMaxWidth()
        // The callback type accepts null, but this row always passes its non-null stream.
        val onClick = remember(stream, onSubtitleSelected, onDismiss) {
            {
                onSubtitleSelected(stream)
                onDismiss()
            }
        }
        ListItem(
            selected = false,
            onClick = onClick,
            headlineContent = {
                SubtitleHeadline(displayTitle, supportingText)
            },
            modifier = modifier,
            colors = listItemColors,
        )
    }
}
