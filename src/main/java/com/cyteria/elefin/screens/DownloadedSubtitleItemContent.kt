/*
 * Renders one row of a TV list of downloaded subtitles in two forms: a class that holds the list,
 * callbacks and colors and is invoked with an index, and a LazyItemScope composable that takes the
 * same inputs on each call. Both look up the subtitle by index and show a full-width,
 * never-selected ListItem with a headline and leading content. Clicking reports the subtitle and
 * then dismisses.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.tv.material3.ListItem
import androidx.tv.material3.ListItemColors
import com.cyteria.elefin.subtitles.DownloadedSubtitle

class DownloadedSubtitleItemContent(
    private val items: List<DownloadedSubtitle>,
    private val onDownloadedSubtitleSelected: (DownloadedSubtitle) -> Unit,
    private val onDismiss: () -> Unit,
    private val listItemColors: androidx.tv.material3.ListItemColors
) {
    @Composable
    operator fun invoke(index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val subtitle = items[index]
        val modifier = Modifier.fillMaxWidth()
        // Keyed on both callbacks and the subtitle, so the click lambda stays the same object
        // across recompositions until one of them changes.
        val onClick = remember(onDownloadedSubtitleSelected, subtitle, onDismiss) {
            {
                // Selection is reported before onDismiss runs, so the callback sees the subtitle
                // while the list is still shown.
                onDownloadedSubtitleSelected(subtitle)
                onDismiss()
            }
        }
        ListItem(
            selected = false,
            onClick = onClick,
            headlineContent = {
                DownloadedSubtitleHeadline(subtitle)
            },
            modifier = modifier,
            leadingContent = {
                DownloadedSubtitleLeadingContent()
            },
            colors = listItemColors,
        )
    }
}

@Composable
internal fun LazyItemScope.DownloadedSubtitleItemContent(
    items: List<DownloadedSubtitle>,
    index: Int,
    onDownloadedSubtitleSelected: (DownloadedSubtitle) -> Unit,
    onDismiss: () -> Unit,
    listItemColors: ListItemColors
) {
    // Same bounds rule as the class version: the index must be a valid position in items.
    val subtitle = items[index]

    ListItem(
        selected = false,
        onClick = remember(onDownloadedSubtitleSelected, subtitle, onDismiss) {
            // Keyed like the class version; here the click action comes from
            // DownloadedSubtitleSelectAction instead of an inline lambda.
            DownloadedSubtitleSelectAction(onDownloadedSubtitleSelected, subtitle, onDismiss)
        },
        headlineContent = { DownloadedSubtitleHeadline(subtitle) },
        modifier = Modifier.fillMaxWidth(),
        leadingContent = { DownloadedSubtitleLeadingIcon() },
        colors = listItemColors
    )
}
