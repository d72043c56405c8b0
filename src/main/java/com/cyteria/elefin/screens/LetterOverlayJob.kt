/*
 * Briefly raises the letter-overlay flag when a letter is selected, then clears it after 800 ms
 * within the same coroutine.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal class LetterOverlayJob(
    private val selectedLetter: MutableState<Char?>,
    private val showLetterOverlay: MutableState<Boolean>
) {
    suspend fun run() {
        if (selectedLetter.value != null) {
            showLetterOverlay.value = true
            delay(800)
            showLetterOverlay.value = false
        }
    }
}
