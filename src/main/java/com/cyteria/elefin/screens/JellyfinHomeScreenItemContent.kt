/*
 * Lays out one row of a grid from items that are already split into row-sized chunks. The class
 * holds the chunks, the image options and shared MutableState flags, and invoke is called with a
 * lazy-list row index. For each item in that chunk it builds a fixed-width card with a click
 * action and a focus handler, and passes the focus handler the shared highlight states and
 * background job. Weighted spacers at both ends center the row, and empty slots pad a short chunk
 * so its cards line up with those in full rows.
 */
package com.cyteria.elefin.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope

class JellyfinHomeScreenItemContent(
    private val items: List<List<JellyfinItem>>,
    private val columns: Int,
    private val apiService: JellyfinApiService?,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val cacheLibraryImages: Boolean,
    private val reducePosterResolution: Boolean,
    private val disableUIAnimations: MutableState<Boolean>,
    private val useSimpleCards: MutableState<Boolean>,
    private val useGoogleTvCards: MutableState<Boolean>,
    private val lowPowerMode: MutableState<Boolean>,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val originalEpisodeItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<kotlinx.coroutines.Job?>,
    private val highlightedItem: MutableState<JellyfinItem?>,
    private val imageRefreshKey: MutableState<Long>
) {
    /**
     * Composes the row for chunk [index]; the index must be a valid position in items.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // List.get throws IndexOutOfBoundsException when index is outside items.
        val itemChunk = items.get(index)

        // Row for each chunk of items, centered horizontally
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Add flexible spacing at the start to center content
            Spacer(modifier = Modifier.weight(1f))

            // This index shadows the row index and counts cards within the chunk.
            itemChunk.forEachIndexed<JellyfinItem> { index: Int, item: JellyfinItem ->
                // Fixed spacing between cards
                if (index > 0) {
                    // A gap is added only before the second and later cards, so n cards have n-1
                    // gaps: three cards take 3×105 + 2×20 = 355dp.
                    val baseSpacing = 20.dp
                    Spacer(modifier = Modifier.width(baseSpacing))
                }

                Column(
                    modifier = Modifier.width(105.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Keyed on item and context, so recomposition reuses the same action object
                    // until one of them changes.
                    val onClick = remember(item, context) { OpenDetailsAction(item, context) }
                    // The MutableState holders are not keys; the handler keeps the ones it
                    // captured when it was first created.
                    val onFocus = remember(item, coroutineScope) {
                        HighlightChangeHandler(item, coroutineScope, instantHighlightedItem, originalEpisodeItem, backgroundChangeJob, highlightedItem)
                    }
                    // Only items of type "Series" show an unplayed count. The card's low-power
                    // flag is also on when UI animations are disabled.
                    JellyfinHorizontalCard(
                        item = item,
                        apiService = apiService,
                        onClick = onClick,
                        onFocus = onFocus,
                        cacheLibraryImages = cacheLibraryImages,
                        reducePosterResolution = reducePosterResolution,
                        unplayedCount = if (item.type == "Series") item.userData?.unplayedItemCount else null,
                        useSimpleCards = useSimpleCards.value,
                        useGoogleTvCards = useGoogleTvCards.value,
                        lowPowerMode = lowPowerMode.value || disableUIAnimations.value,
                        imageRefreshKey = imageRefreshKey.value
                    )

                    // Item name beneath the card, hidden in low power mode
                    if (!lowPowerMode.value) {
                        // A null name shows as empty text. Long names are cut to one ellipsized
                        // line within the 105dp column.
                        Text(
                            text = item.name ?: "",
                            modifier = Modifier
                                .padding(start = 0.dp, top = 6.dp, end = 0.dp, bottom = 0.dp)
                                .fillMaxWidth(),
                            color = Color.White.copy(alpha = 0.9f),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }

            // Add empty spacers to fill the row if we have fewer than columns
            if (itemChunk.size < columns) {
                // With columns = 5 and three cards, two slots are added. 355dp + 2×125dp = 605dp,
                // which equals a full row (5×105 + 4×20), so cards stay in line with full rows.
                repeat(columns - itemChunk.size) {
                    // Each empty slot equals one card plus one gap.
                    Spacer(modifier = Modifier.width(105.dp + 20.dp)) // Card width plus spacing
                }
            }

            // Add flexible spacing at the end to center content
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
