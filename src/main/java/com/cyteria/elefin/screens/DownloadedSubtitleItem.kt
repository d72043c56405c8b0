/*
 * Renders one row of a lazy TV list for a subtitle that is already downloaded, as an invokable
 * object built once with the whole list, a selection callback and the row colors. The list calls
 * it with a row index, and the row shows the language display name and a release label with a
 * check icon. Clicking the row passes that subtitle to the callback.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.tv.material3.Icon
import androidx.tv.material3.ListItem
import androidx.tv.material3.ListItemColors

import com.cyteria.elefin.subtitles.DownloadedSubtitle
import com.cyteria.elefin.subtitles.SubtitleLanguages

class DownloadedSubtitleItem(
    private val items: List<DownloadedSubtitle>,
    private val onDownloadedSubtitleSelected: (DownloadedSubtitle) -> Unit,
    private val listItemColors: ListItemColors
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or this throws IndexOutOfBoundsException, and scope is
        // not used.
        val subtitle = items[index]
        val displayName = SubtitleLanguages.getDisplayName(subtitle.language)
        val releaseLabel = "${subtitle.release} (Downloaded)"
        ListItem(
            selected = false,
            onClick = { onDownloadedSubtitleSelected(subtitle) },
            headlineContent = {
                DownloadedSubtitleText(
                    displayName,
                    releaseLabel
                )
            },
            modifier = Modifier.fillMaxWidth(),
            leadingContent = {
                Icon(imageVector = Icons.Default.Check, contentDescription = null)
            },
            colors = listItemColors
        )
    }
}
