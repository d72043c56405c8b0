/*
 * Draws one row of a search-result grid that has already been split into rows. invoke looks up the
 * row by index, shows each item as a fixed-width card with a title of up to two lines beneath it,
 * and centers the row. Short rows are filled with blank slots the size of a card plus its gap, so
 * their cards sit in the same columns as those of full rows.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Each inner list of items is one row, and columns is the full row length used to size the
 * padding.
 */
class SearchItemContent(
    private val items: List<List<JellyfinItem>>,
    private val columns: Int,
    private val apiService: JellyfinApiService,
    private val onItemClick: (JellyfinItem) -> Unit,
) {
    /**
     * The row is read straight from items[index], so an index outside items throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val rowItems = items[index]
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // This spacer and the one at the end share the leftover width equally, which centers
            // the cards.
            Spacer(Modifier.weight(1f))
            rowItems.forEachIndexed { i, item ->
                if (i > 0) Spacer(Modifier.width(20.dp))
                Column(modifier = Modifier.width(105.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    // Only ids with the jellyseerr_ prefix use the Primary image tag as a direct
                    // image URL. All other items pass null.
                    val directImageUrl = if (item.id.startsWith("jellyseerr_")) item.imageTags?.get("Primary") else null
                    JellyfinHorizontalCard(
                        item = item,
                        apiService = apiService,
                        onClick = { onItemClick(item) },
                        directImageUrl = directImageUrl,
                        unplayedCount = if (item.type == "Series") item.userData?.unplayedItemCount else null,
                    )
                    Text(
                        text = item.name ?: "",
                        style = MaterialTheme.typography.bodyMedium.copy(fontSize = MaterialTheme.typography.bodyMedium.fontSize * 0.85f),
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = 8.dp).fillMaxWidth()
                    )
                }
            }
            // Pad short rows so their cards line up with full rows
            val remaining = columns - rowItems.size
            if (remaining > 0) {
                // Example: with columns 4 and a row of 2 cards, the cards take 230 dp and two 125
                // dp spacers add 250 dp. Together that equals the 480 dp of four cards with three
                // gaps.
                for (j in 0 until remaining) {
                    Spacer(Modifier.width(105.dp + 20.dp))
                }
            }
            Spacer(Modifier.weight(1f))
        }
    }
}
