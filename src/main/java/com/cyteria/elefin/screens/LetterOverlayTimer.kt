/*
 * Shows the letter overlay for 800 milliseconds when a letter is selected; otherwise leaves the
 * overlay flag untouched.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun flashLetterOverlay(
    selectedLetter: MutableState<Char?>,
    showLetterOverlay: MutableState<Boolean>,
) {
    if (selectedLetter.value != null) {
        showLetterOverlay.value = true
        delay(800)
        showLetterOverlay.value = false
    }
}
