/*
 * Animates the list to the index mapped for the selected letter; does nothing when no letter is
 * selected or the letter has no entry.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

suspend fun scrollToLetter(
    letterIndexMap: Map<Char, Int>,
    lazyListState: LazyListState,
    selectedLetter: MutableState<Char?>,
) {
    selectedLetter.value?.let { letter ->
        if (letterIndexMap.containsKey(letter)) {
            val targetIndex = letterIndexMap[letter] ?: return
            lazyListState.animateScrollToItem(targetIndex)
        }
    }
}
