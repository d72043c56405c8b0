/*
 * Draws one letter of the alphabet index as a small circle. Its scale, background and text colour
 * follow focus, selection and availability. The focus and click callbacks fire only for letters in
 * the available set. Unavailable letters can still take focus, but they stay dimmed and are not
 * clickable.
 */
package com.cyteria.elefin.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

internal class MovieAlphabetIndexLetterItem(
    private val items: List<Char>,
    private val selectedLetter: Char?,
    private val availableLetters: Set<Char>,
    private val onLetterFocused: (Char) -> Unit,
    private val onLetterSelected: (Char) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ): Unit {
        // The index must fall within items, because an out-of-range index throws.
        val letter = items[index]
        val isSelected = letter == selectedLetter
        val isAvailable = letter in availableLetters
        val interactionSource = remember { MutableInteractionSource() }
        val isFocused by interactionSource.collectIsFocusedAsState()
        // Focus wins over selection: a focused letter scales to 1.4 even when selected, a selected
        // unfocused one to 1.2, and all others to 1. Each change animates over 150 ms.
        val scale by animateFloatAsState(
            targetValue = when {
                isFocused -> 1.4f
                isSelected -> 1.2f
                else -> 1f
            },
            animationSpec = tween(150),
            label = "letterScale",
        )
        val bgColor = when {
            isFocused -> MaterialTheme.colorScheme.primary
            isSelected -> MaterialTheme.colorScheme.primary.copy(alpha = 0.5f)
            else -> Color.Transparent
        }
        // Availability only changes the text colour here, since a focused letter uses onPrimary
        // whether or not it is available.
        val textColor = when {
            isFocused -> MaterialTheme.colorScheme.onPrimary
            isAvailable -> Color.White
            else -> Color.White.copy(alpha = 0.3f)
        }
        val textStyle = MaterialTheme.typography.labelSmall.copy(
            fontWeight = if (isFocused || isSelected) FontWeight.Bold else FontWeight.Normal,
        )

        // The graphicsLayer scales only the drawing, so the layout slot stays 24 dp and a 1.4
        // scale spills over its neighbours visually. The focusable must use the same
        // interactionSource that feeds isFocused, or the focus styling would not update.
        Box(
            modifier = Modifier
                .size(24.dp)
                .graphicsLayer { scaleX = scale; scaleY = scale }
                .clip(CircleShape)
                .background(bgColor)
                .onFocusChanged { state ->
                    if (state.isFocused && isAvailable) onLetterFocused(letter)
                }
                .focusable(interactionSource = interactionSource)
                .clickable(enabled = isAvailable) { onLetterSelected(letter) },
            contentAlignment = Alignment.Center,
        ) {
            Text(text = letter.toString(), color = textColor, style = textStyle)
        }
    }
}
