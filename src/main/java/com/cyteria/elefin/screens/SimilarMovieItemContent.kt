/*
 * Renders one entry of the similar movies list. It checks whether the composition can be skipped.
 * If not, it remembers a MovieDetailsOpenAction for the item's click and draws a
 * JellyfinHorizontalCard. That card has no focus handler and uses fixed defaults.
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
 * Item content of the similar movies list: renders a horizontal card for each item.
 */
class SimilarMovieItemContent(
    private val items: List<Any>,
    private val apiService: JellyfinApiService,
    private val context: Context,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * The changed word packs a state per parameter: bits 0x6 for scope and 0x30 for index.
     */
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var mergedChanged = changed
        // Bits 0 mean the caller did not know, so the composer is asked: 0x4 means changed and 0x2
        // means unchanged. Index does the same with 0x20 and 0x10.
        if (changed and 0x6 == 0) { mergedChanged = mergedChanged or if (composer.changed(scope)) 0x4 else 0x2 }
        if (changed and 0x30 == 0) { mergedChanged = mergedChanged or if (composer.changed(index)) 0x20 else 0x10 }
        // With changed = 0 and both inputs unchanged, mergedChanged is 0x12, and 0x12 masked is
        // still 0x12. That is not 0x92, so the body runs anyway. Skipping also needs bit 0x80 set
        // by the caller.
        if (mergedChanged and 0x93 != 0x92 || !composer.skipping) {
            // Opens a trace section that must be closed by the traceEventEnd below.
            if (isTraceInProgress()) traceEventStart(-632812321, mergedChanged, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            // Throws ClassCastException if the entry is not a JellyfinItem.
            val item = items[index] as JellyfinItem
            run {
                composer.startReplaceGroup(2092401543)
                sourceInformation(composer, "C*715@32894L335,712@32725L534:MovieDetailsScreen.kt#lixd02")
                sourceInformationMarkerStart(composer, 206049365, "CC(remember):MovieDetailsScreen.kt#9igjgp")
                // The click action is rebuilt only when its inputs change
                val inputsChanged = composer.changedInstance(context) or composer.changed(item)
                // Composer.Empty marks a slot with nothing stored yet, as on the first
                // composition.
                var remembered = composer.rememberedValue()
                if (inputsChanged || remembered == Composer.Empty) {
                    remembered = MovieDetailsOpenAction(context, item)
                    composer.updateRememberedValue(remembered)
                }
                // The cast is unchecked, because the slot holds whatever was stored above.
                val onClick = remembered as Function0<Unit>
                sourceInformationMarkerEnd(composer)
                JellyfinHorizontalCard(item, apiService, onClick, null, false, false, false, null, false, false, false, false, 0L, null, composer, 0, 0, 16376)
                // Closes the replace group opened above. Skipping it would unbalance the groups.
                composer.endReplaceGroup()
            }
            if (isTraceInProgress()) traceEventEnd()
        } else { composer.skipToGroupEnd() }
    }
}
