/*
 * Animates a lazy list to the index mapped to the selected letter.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

suspend fun scrollToSelectedLetter(
    letterIndexMap: Map<Char, Int>,
    lazyListState: LazyListState,
    selectedLetter: MutableState<Char?>
) {
    // A null selection, or a letter missing from the map, does nothing.
    selectedLetter.value?.let { letter ->
        if (letterIndexMap.containsKey(letter)) {
            val indexToJumpTo = letterIndexMap[letter] ?: return
            // Suspends until the animation ends; for example, letter 'B' mapped to 12 scrolls item
            // 12 into view.
            lazyListState.animateScrollToItem(indexToJumpTo)
        }
    }
}
