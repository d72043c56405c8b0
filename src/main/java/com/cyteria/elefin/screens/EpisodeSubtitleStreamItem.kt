/*
 * Renders one subtitle stream as a selectable TV list item. It shows a title and a comma-separated
 * line of flags. The item is marked selected when the stream's index matches the stored subtitle
 * preference. The click handler is remembered per stream and callbacks, so recomposition keeps the
 * same instance.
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

@Composable
internal fun LazyItemScope.EpisodeSubtitleStreamItem(
    items: List<MediaStream>,
    index: Int,
    storedSubtitleIndex: Int?,
    onSubtitleSelected: (MediaStream) -> Unit,
    onDismiss: () -> Unit,
    listItemColors: ListItemColors
) {
    val stream = items[index]

    // Build display title
    val title = stream.displayTitle ?: stream.language ?: "Unknown"

    // Build metadata string
    val metadata = buildString {
        if (stream.isDefault == true) append("Default")
        if (stream.isForced == true) {
            // Adds the separator only after an earlier flag, so a default forced stream reads
            // "Default, Forced".
            if (isNotEmpty()) append(", ")
            append("Forced")
        }
        if (stream.isExternal == true) {
            if (isNotEmpty()) append(", ")
            append("External")
        }
    }

    // A null stream index is never selected, even when no preference is stored.
    val isSelected = stream.index != null && stream.index == storedSubtitleIndex

    ListItem(
        selected = isSelected,
        onClick = remember(stream, onSubtitleSelected, onDismiss) {
            EpisodeSubtitleSelectAction(stream, onSubtitleSelected, onDismiss)
        },
        headlineContent = { EpisodeSubtitleStreamHeadline(title, metadata) },
        modifier = Modifier.fillMaxWidth(),
        colors = listItemColors
    )
}
