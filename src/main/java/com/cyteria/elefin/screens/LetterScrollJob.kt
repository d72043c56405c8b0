/*
 * Animates the library list to the row index mapped to the selected letter; a null selection or a
 * letter missing from the map leaves the scroll position unchanged.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

internal class LetterScrollJob(
    private val letterIndexMap: Map<Char, Int>,
    private val libraryLazyListState: LazyListState,
    private val selectedLetter: MutableState<Char?>
) {
    suspend fun scroll() {
        val letter = selectedLetter.value ?: return
        if (letterIndexMap.containsKey(letter)) {
            val rowIndex = letterIndexMap[letter] ?: return
            libraryLazyListState.animateScrollToItem(rowIndex)
        }
    }
}
