/*
 * Briefly shows the letter overlay, for 800 ms, whenever a letter is selected.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun hideLetterOverlayAfterDelay(
    selectedLetter: MutableState<Char?>,
    showLetterOverlay: MutableState<Boolean>,
) {
    // With no selected letter, the overlay flag is left untouched.
    if (selectedLetter.value != null) {
        showLetterOverlay.value = true
        delay(800L)
        showLetterOverlay.value = false
    }
}
