/*
 * Draws one row of a grid of Jellyfin cards inside a lazy list. Each entry of items is one
 * precomputed row, and invoke renders the row at the given index as fixed-width card columns
 * centred by flexible spacers. Focusing a card sets instantHighlightedItem at once. It also starts
 * at most one delayed job, which copies the latest instant value into highlightedItem after 75 ms.
 * Quick focus moves therefore cause one highlight update per window, not one per card. The shared
 * backgroundChangeJob state gates this, and the settings states are read on each composition.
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TvShowRowContent(
    private val items: List<List<JellyfinItem>>,
    private val columns: Int,
    private val apiService: JellyfinApiService,
    private val onItemClick: (String, String) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val useSimpleCards: MutableState<Boolean>,
    private val useGoogleTvCards: MutableState<Boolean>,
    private val lowPowerMode: MutableState<Boolean>,
    private val instantHighlightedItem: MutableState<JellyfinItem?>,
    private val backgroundChangeJob: MutableState<Job?>,
    private val highlightedItem: MutableState<JellyfinItem?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items; rows shorter than columns are padded further down.
        val rowItems = items[index]

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Equal-weight spacers on both sides centre the fixed-width cards in the available
            // width.
            Spacer(modifier = Modifier.weight(1f))

            rowItems.forEachIndexed { itemIndex, item ->
                if (itemIndex > 0) {
                    Spacer(modifier = Modifier.width(20.dp))
                }

                Column(
                    modifier = Modifier.width(105.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    JellyfinHorizontalCard(
                        item = item,
                        apiService = apiService,
                        onClick = { onItemClick(item.actualItemId, item.itemType) },
                        onFocus = {
                            instantHighlightedItem.value = item
                            if (backgroundChangeJob.value == null) {
                                // A job starts only when none is pending. Later focus events
                                // within the window just overwrite the instant value, which the
                                // pending job reads when it wakes. For example, focusing A and
                                // then B within 75 ms sets highlightedItem once, to B.
                                backgroundChangeJob.value = coroutineScope.launch {
                                    delay(75L)
                                    highlightedItem.value = instantHighlightedItem.value
                                    // Clearing the handle lets the next focus event start a new
                                    // delayed update.
                                    backgroundChangeJob.value = null
                                }
                            }
                        },
                        useSimpleCards = useSimpleCards.value,
                        useGoogleTvCards = useGoogleTvCards.value,
                        lowPowerMode = lowPowerMode.value
                    )

                    // Titles are left out in low power mode, so only the cards are drawn.
                    if (!lowPowerMode.value) {
                        Text(
                            text = item.name.orEmpty(),
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.White.copy(alpha = 0.9f),
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .fillMaxWidth(),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            }

            // Fill an incomplete last row so its cards stay aligned with the full rows
            if (rowItems.size < columns) {
                // Each placeholder is one card width plus one gap. With columns 5 and 3 items, two
                // 125 dp spacers give 3·105 + 2·20 + 250 = 605 dp, the same as a full row's 5·105
                // + 4·20.
                repeat(columns - rowItems.size) {
                    Spacer(modifier = Modifier.width(105.dp + 20.dp))
                }
            }

            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
