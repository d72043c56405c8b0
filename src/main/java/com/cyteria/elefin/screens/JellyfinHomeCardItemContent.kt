/*
 * Draws one entry of a lazy row as a horizontal card whose click goes to an action built from the
 * item and an Android Context, not to a supplied callback. Focus wiring and the settings read from
 * shared MutableState holders match the callback-based home card content. The instance is built
 * once and then invoked per index.
 */
package com.cyteria.elefin.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class JellyfinHomeCardItemContent(
    private val items: List<Any>,
    private val apiService: JellyfinApiService,
    private val context: Context,
    private val scope: CoroutineScope,
    private val cacheLibraryImages: Boolean,
    private val reducePosterResolution: Boolean,
    private val useSimpleCards: MutableState<Boolean>,
    private val useGoogleTvCards: MutableState<Boolean>,
    private val lowPowerMode: MutableState<Boolean>,
    private val instantHighlightedItemDelegate: MutableState<JellyfinItem?>,
    private val originalEpisodeItemDelegate: MutableState<JellyfinItem?>,
    private val backgroundChangeJobDelegate: MutableState<Job?>,
    private val highlightedItemDelegate: MutableState<JellyfinItem?>,
    private val imageRefreshKeyDelegate: MutableState<Long>,
) {
    /**
     * Only the MutableState values read below make this card recompose when they change; the two
     * Boolean image options stay as constructed.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Precondition: index within items and pointing at a JellyfinItem, otherwise this throws
        // before any card is drawn.
        val item = items[index] as JellyfinItem
        // The remember calls rebuild each action only when its keys change.
        JellyfinHorizontalCard(
            item = item,
            apiService = apiService,
            onClick = remember(item, context) { OpenDetailsAction(item, context) },
            onFocus = remember(item, scope) {
                // The four state holders are passed by reference, so the handler works on their
                // current values without being rebuilt.
                HighlightChangeHandler(
                    item,
                    scope,
                    instantHighlightedItemDelegate,
                    originalEpisodeItemDelegate,
                    backgroundChangeJobDelegate,
                    highlightedItemDelegate
                )
            },
            cacheLibraryImages = cacheLibraryImages,
            reducePosterResolution = reducePosterResolution,
            useSimpleCards = useSimpleCards.value,
            useGoogleTvCards = useGoogleTvCards.value,
            lowPowerMode = lowPowerMode.value,
            imageRefreshKey = imageRefreshKeyDelegate.value,
        )
    }
}
