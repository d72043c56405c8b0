/*
 * Draws one entry of the cast-movies lazy row. The row calls invoke with an index, and the entry
 * at that index is cast to a JellyfinItem. It is shown as a horizontal card, and tapping the card
 * runs a remembered MovieDetailsOpenAction built from the context and that item.
 */
package com.cyteria.elefin.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Item content of the cast-movies row: renders a horizontal card for each item.
 */
class CastMoviesItemContent(
    private val items: List<Any>,
    private val apiService: JellyfinApiService,
    private val context: Context,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var mergedChanged = changed
        // If the caller left the scope bits empty, the composer's own comparison fills them in:
        // 0x4 means changed and 0x2 means unchanged. The next line does the same for the index,
        // using 0x20 and 0x10.
        if (changed and 0x6 == 0) { mergedChanged = mergedChanged or if (composer.changed(scope)) 0x4 else 0x2 }
        if (changed and 0x30 == 0) { mergedChanged = mergedChanged or if (composer.changed(index)) 0x20 else 0x10 }
        // The body is skipped only when the bits under 0x93 read exactly 0x92 and the composer
        // allows skipping. For example, with changed at 0 and nothing changed, the merged value is
        // 0x12, which still masks to 0x12, so the body runs.
        if (mergedChanged and 0x93 != 0x92 || !composer.skipping) {
            if (isTraceInProgress()) traceEventStart(-632812321, mergedChanged, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            // Throws ClassCastException if the entry is not a JellyfinItem.
            val item = items[index] as JellyfinItem
            run {
                composer.startReplaceGroup(-1528498968)
                sourceInformation(composer, "C*680@31166L335,677@30997L534:MovieDetailsScreen.kt#lixd02")
                sourceInformationMarkerStart(composer, 1474719444, "CC(remember):MovieDetailsScreen.kt#9igjgp")
                // The click action is rebuilt only when its inputs change
                val inputsChanged = composer.changedInstance(context) or composer.changed(item)
                var remembered = composer.rememberedValue()
                // Composer.Empty means no action has been stored yet for this slot.
                if (inputsChanged || remembered == Composer.Empty) {
                    remembered = MovieDetailsOpenAction(context, item)
                    composer.updateRememberedValue(remembered)
                }
                val onClick = remembered as Function0<Unit>
                sourceInformationMarkerEnd(composer)
                JellyfinHorizontalCard(item, apiService, onClick, null, false, false, false, null, false, false, false, false, 0L, null, composer, 0, 0, 16376)
                composer.endReplaceGroup()
            }
            if (isTraceInProgress()) traceEventEnd()
        } else { composer.skipToGroupEnd() }
    }
}
