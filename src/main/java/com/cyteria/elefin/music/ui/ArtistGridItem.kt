/*
 * Composes one artist cell of a lazy grid. For a given index it reads the artist from items,
 * builds a click callback that passes that artist's id to onArtistClick, and renders ArtistCard
 * with it. The callback is kept in the composer's remembered slot and rebuilt only when
 * onArtistClick or the artist differs. Otherwise ArtistCard receives the same callback instance
 * across recompositions.
 */
package com.cyteria.elefin.music.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.cyteria.elefin.music.model.Artist
import kotlin.jvm.internal.Lambda

class ArtistGridItem(
    private val items: List<Artist>,
    private val onArtistClick: (String) -> Unit
) : Lambda<Unit>(4), Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C464@19670L22:LazyGridDsl.kt#7791vq")
        var dirty: Int
        // If the caller supplied no bits for scope, the composer is asked instead: 4 marks scope
        // as changed and 2 as unchanged. Bits the caller did supply are kept as they are.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        // The index gets the same treatment one bit group higher: 32 marks it as changed and 16 as
        // unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip when neither the scope nor the index changed
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                699646206, dirty, -1,
                "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:464)"
            )
        }
        // Throws IndexOutOfBoundsException if index lies outside items.
        val artist = items[index]
        composer.startReplaceGroup(-1986012984)
        sourceInformation(composer, "C*624@22600L28,622@22513L137:MusicHomeScreen.kt#799a4q")
        sourceInformationMarkerStart(composer, -2142272242, "CC(remember):MusicHomeScreen.kt#9igjgp")
        val invalid = composer.changed(onArtistClick) or composer.changed(artist)
        var remembered = composer.rememberedValue()
        // Composer.Empty means nothing has been stored yet, so the first composition always
        // creates the callback.
        if (invalid || remembered === Composer.Empty) {
            remembered = { onArtistClick(artist.id) }
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = remembered as () -> Unit
        sourceInformationMarkerEnd(composer)
        ArtistCard(artist, onClick, composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
