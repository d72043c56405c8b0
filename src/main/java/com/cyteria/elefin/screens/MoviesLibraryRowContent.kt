/*
 * Draws one row of a centered grid of movie cards inside a lazy list, with the row chosen by index
 * from a list of pre-split rows. Each card gets a click callback and a focus handler that receives
 * the three shared highlight states. The view settings are read through their MutableState values
 * during composition, so changing them recomposes the row. Short rows are padded with fixed
 * spacers so their cards line up under the cards of full rows.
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
import kotlinx.coroutines.Job

/**
 * One instance serves every row. It holds only references to the shared states and never replaces
 * them, so all rows see the same highlight and background-job state.
 */
class MoviesLibraryRowContent(
    private val items: List<List<JellyfinItem>>,
    private val columns: Int,
    private val apiService: JellyfinApiService,
    private val onItemClick: (JellyfinItem, Boolean) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val useSimpleCards: MutableState<Boolean>,
    private val useGoogleTvCards: MutableState<Boolean>,
    private val lowPowerMode: MutableState<Boolean>,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val highlightedItem: MutableState<JellyfinItem?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be valid for items. Each inner list is one row and is expected to hold at
        // most columns items.
        val row = items[index]
        // Both padding spacers and card columns use these two sizes, so changing one without the
        // other misaligns short rows.
        val cardWidth = 105.dp
        val cardSpacing = 20.dp

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // This spacer and the closing one have equal weight, so they split the leftover width
            // and center the cards.
            Spacer(modifier = Modifier.weight(1f))

            row.forEachIndexed { itemIndex, item ->
                if (itemIndex > 0) Spacer(modifier = Modifier.width(cardSpacing))

                Column(
                    // Column fills the width provided by the parent Row, but the card uses explicit width
                    modifier = Modifier.width(cardWidth), // Constrain column width
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally // Center card
                ) {
                    JellyfinHorizontalCard(
                        item = item,
                        apiService = apiService,
                        onClick = remember(onItemClick, item) { { onItemClick(item, false) } },
                        onFocus = remember(item, coroutineScope) {
                            // Built once for each item and scope pair rather than on every
                            // recomposition.
                            DelayedHighlightFocusHandler(
                                item, coroutineScope, instantHighlightedItem,
                                backgroundChangeJob, highlightedItem
                            )
                        },
                        // Use default width from JellyfinHorizontalCard
                        // Use defaults for other parameters
                        useSimpleCards = useSimpleCards.value,
                        useGoogleTvCards = useGoogleTvCards.value,
                        lowPowerMode = lowPowerMode.value,
                    )
                    // Low-power mode drops the title, so cards there have no text below them.
                    if (!lowPowerMode.value) {
                        // Add item title below the card
                        Text(
                            text = item.name ?: "",
                            style = MaterialTheme.typography.bodySmall, // Smaller text for titles under library cards
                            color = Color.White.copy(alpha = 0.9f),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            textAlign = TextAlign.Center,
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .fillMaxWidth()
                        )
                    }
                }
            }

            // Add empty Spacers so a short last row stays aligned with the full rows
            if (row.size < columns) {
                // Example: with columns 6 and a row of 4, 2 spacers of 125 dp are added. That
                // gives 4*105 + 3*20 + 250 = 730 dp, the same as a full row's 6*105 + 5*20.
                val emptySpaces = columns - row.size
                repeat(emptySpaces) {
                    Spacer(modifier = Modifier.width(cardWidth + cardSpacing))
                }
            }
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
