/*
 * Shows one row of an audio-track list. The lazy list calls the instance with a row index, and
 * that index picks a MediaStream. The row gets title and codec text, and it is marked selected
 * when the stream's index equals storedAudioIndex.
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

internal class EpisodeAudioItem(
    private val items: List<MediaStream>,
    private val storedAudioIndex: Int?,
    private val onAudioSelected: (Int) -> Unit,
    private val onDismiss: () -> Unit,
    private val listItemColors: ListItemColors,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val stream = items[index]
        // The title falls back from displayTitle to language, then to "Unknown", so it is never
        // null.
        val displayTitle = stream.displayTitle ?: stream.language ?: "Unknown"
        val channels = stream.codec ?: ""
        // A null stream index never counts as current, even when storedAudioIndex is also null.
        val isCurrentIndex = stream.index != null && stream.index == storedAudioIndex
        android.util.Log.d("EpisodeAudioDialog", "Rendering audio track: $displayTitle, Index=${stream.index}, isSelected=$isCurrentIndex")
        
        // Keyed on these values, so the click handler is rebuilt only when one of them changes.
        val onClick = remember(displayTitle, stream, onAudioSelected, onDismiss) {
            audioSelectionClick(displayTitle, stream, onAudioSelected, onDismiss)
        }

            ListItem(
                selected = isCurrentIndex,
                onClick = onClick,
                headlineContent = {
                    AudioTrackHeadline(
                        title = displayTitle,
                        channels = channels,
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                colors = listItemColors,
            )
    }
}
