/*
 * Draws one entry of the indexed chapter list. Each index is cast to a ChapterInfo and shown as a
 * ChapterCard, together with its position and the parent item's id. Tapping the card runs a
 * remembered ChapterPlayAction built from the context, the parent item and that chapter.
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
import com.cyteria.elefin.jellyfin.ChapterInfo
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Item content of the indexed chapter list: renders a [ChapterCard] for each chapter.
 */
class ChapterListItemContent(
    private val items: List<Any>,
    private val item: JellyfinItem,
    private val apiService: JellyfinApiService,
    private val context: Context,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
        var mergedChanged = changed
        // Fills the scope bits from the composer when the caller gave none (0x4 for changed, 0x2
        // for unchanged). The next line does the same for the index with 0x20 and 0x10.
        if (changed and 0x6 == 0) { mergedChanged = mergedChanged or if (composer.changed(scope)) 0x4 else 0x2 }
        if (changed and 0x30 == 0) { mergedChanged = mergedChanged or if (composer.changed(index)) 0x20 else 0x10 }
        // Skipping needs the bits under 0x93 to equal 0x92 and the composer to allow it. Otherwise
        // the card is composed again.
        if (mergedChanged and 0x93 != 0x92 || !composer.skipping) {
            if (isTraceInProgress()) traceEventStart(-1091073711, mergedChanged, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)")
            val chapter = items[index] as ChapterInfo
            run {
                composer.startReplaceGroup(-205748482)
                sourceInformation(composer, "CP(1)*630@28349L1471,625@28082L1768:MovieDetailsScreen.kt#lixd02")
                val itemId = item.id
                sourceInformationMarkerStart(composer, 963202524, "CC(remember):MovieDetailsScreen.kt#9igjgp")
                // The click action is rebuilt only when its inputs change
                val inputsChanged = composer.changedInstance(context) or composer.changed(item) or composer.changed(chapter)
                var remembered = composer.rememberedValue()
                // Composer.Empty marks the case where no action has been stored yet.
                if (inputsChanged || remembered == Composer.Empty) {
                    remembered = ChapterPlayAction(context, item, chapter)
                    composer.updateRememberedValue(remembered)
                }
                val onClick = remembered as Function0<Unit>
                sourceInformationMarkerEnd(composer)
                // Only the index's change bits (mask 0x70) are passed on as the card's change
                // flags.
                ChapterCard(chapter, index, itemId, apiService, onClick, composer, mergedChanged and 0x70)
                composer.endReplaceGroup()
            }
            if (isTraceInProgress()) traceEventEnd()
        } else { composer.skipToGroupEnd() }
    }
}
