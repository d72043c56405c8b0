/*
 * Renders one card per index of items as the content callback of a lazy list, like the poster
 * content but adding an unplayed-episode count for series. Each call looks up the JellyfinItem at
 * the index and keeps remembered click and focus handlers. It derives the count from the item's
 * type and user data, then hands everything to JellyfinHorizontalCard. A single instance serves
 * all indices, so the focus handlers of every card write to the same highlight and background-job
 * holders.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope

internal class SeriesItemContent(
    private val items: List<*>,
    private val apiService: JellyfinApiService,
    private val onItemClick: Function2<JellyfinItem, String?, Unit>,
    private val coroutineScope: CoroutineScope,
    private val cacheLibraryImages: Boolean,
    private val reducePosterResolution: Boolean,
    private val useSimpleCards: MutableState<Any?>,
    private val useGoogleTvCards: MutableState<Any?>,
    private val lowPowerMode: MutableState<Any?>,
    private val instantHighlightedItem: MutableState<Any?>,
    private val originalEpisodeItem: MutableState<Any?>,
    private val backgroundChangeJob: MutableState<Any?>,
    private val highlightedItem: MutableState<Any?>,
    private val imageRefreshKey: MutableState<Any?>,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        sourceInformation(p3, "C152@7074L22:LazyDsl.kt#428nma")
        var i = p4
        // Bits 6 report whether the scope changed and bits 0x30 whether the index changed. When
        // the caller left a field unset, the composer is asked and the answer is stored (4/2 for
        // the scope, 32/16 for the index).
        if ((p4 and 6) == 0) i = p4 or if (p3.changed(p1)) 4 else 2
        if ((p4 and 0x30) == 0) i = i or if (p3.changed(p2)) 32 else 16
        // The group is skipped only when i masked with 147 is exactly 146, meaning both the scope
        // and the index are unchanged with bit 128 set, and the composer is skipping. For example,
        // i = 146 skips, while i = 150 (scope changed) does not.
        if ((i and 147) == 146 && p3.skipping) { p3.skipToGroupEnd(); return }
        if (isTraceInProgress()) traceEventStart(-632812321, i, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        // A wrong index or a non-JellyfinItem entry throws here, before any group is opened.
        val item = items[p2] as JellyfinItem
        // Must stay balanced with endReplaceGroup at the end; the early return above happens
        // before this point, so it never leaves the group open.
        p3.startReplaceGroup(185717815)
        sourceInformation(p3, "C*2056@119171L25,2057@119267L788,2053@118943L1858:JellyfinHomeScreen.kt#lixd02")
        val service = apiService
        sourceInformationMarkerStart(p3, -1240929629, "CC(remember):JellyfinHomeScreen.kt#9igjgp")
        var changed = p3.changed(onItemClick) or p3.changed(item)
        val rememberedValue = p3.rememberedValue()
        // The click handler is rebuilt only when onItemClick or the item differs from the last
        // composition, or on the first pass.
        val onClick = if (changed || rememberedValue == Composer.Companion.Empty) {
            seriesItemClickLambda(onItemClick, item)
                .also { p3.updateRememberedValue(it) }
        } else rememberedValue as (() -> Unit)
        sourceInformationMarkerEnd(p3)
        sourceInformationMarkerStart(p3, -1240925794, "CC(remember):JellyfinHomeScreen.kt#9igjgp")
        changed = p3.changed(item) or p3.changedInstance(coroutineScope)
        val rememberedValue2 = p3.rememberedValue()
        // The focus handler is rebuilt when the item or the coroutineScope instance changes; the
        // captured state holders are not compared.
        val onFocus = if (changed || rememberedValue2 == Composer.Companion.Empty) {
            seriesItemFocusLambda(item, coroutineScope, instantHighlightedItem, originalEpisodeItem, backgroundChangeJob, highlightedItem)
                .also { p3.updateRememberedValue(it) }
        } else rememberedValue2 as ((Any?) -> Unit)
        sourceInformationMarkerEnd(p3)
        val cacheLibraryImages = cacheLibraryImages
        val reducePosterResolution = reducePosterResolution
        // Compares against the exact string "Series", so any other casing or type yields no count.
        val isSeries = item.type == "Series"
        // Only series show an unplayed-episode count
        val number = if (isSeries) item.userData?.unplayedItemCount else null
        // Each MutableState value read here makes this item recompose when that value changes; a
        // non-Boolean value fails the cast.
        JellyfinHorizontalCard(
            item = item, apiService = service, onClick = onClick, onFocus = onFocus,
            cacheLibraryImages = cacheLibraryImages, reducePosterResolution = reducePosterResolution, isContinueWatching = false,
            unplayedCount = number, showProgressFlash = false, useSimpleCards = useSimpleCards.value as Boolean,
            useGoogleTvCards = useGoogleTvCards.value as Boolean, lowPowerMode = lowPowerMode.value as Boolean, imageRefreshKey = currentImageRefreshKey(imageRefreshKey),
            isLandscape = null, composer = p3, changed = 0, changed1 = 0, mask0 = 8512
        )
        p3.endReplaceGroup()
        if (isTraceInProgress()) traceEventEnd()
    }
}
