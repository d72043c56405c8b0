/*
 * Draws one letter of an alphabet strip as a small, round, focusable chip inside a lazy list item.
 * The invoke operator reads the letter at the given index and checks it against the selected
 * letter and the set of available letters. From these it works out the scale, background and text
 * colour, and focus always wins over selection. When an available letter gains focus it is passed
 * to onLetterFocused. A click, which is enabled only for available letters, passes it to
 * onLetterSelected.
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

class AlphabetLetterItem(
    private val items: List<Char>,
    private val selectedLetter: Char?,
    private val availableLetters: Set<Char>,
    private val onLetterFocused: (Char) -> Unit,
    private val onLetterSelected: (Char) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val letter = items[index]
        val isSelected = letter == selectedLetter
        val isAvailable = letter in availableLetters
        val interactionSource = remember { MutableInteractionSource() }
        // The focus state comes from the same interaction source that is passed to focusable
        // below, so it follows only this chip's own focus.
        val isFocused by interactionSource.collectIsFocusedAsState()
        // The target scale is 1.4 when focused, otherwise 1.2 when selected, otherwise 1.0, so a
        // letter that is both focused and selected grows to 1.4. Changes animate over 150 ms.
        val scale by animateFloatAsState(
            targetValue = when {
                isFocused -> 1.4f
                isSelected -> 1.2f
                else -> 1.0f
            },
            animationSpec = tween(durationMillis = 150),
            label = "letterScale",
        )
        val backgroundColor = when {
            isFocused -> MaterialTheme.colorScheme.primary
            isSelected -> MaterialTheme.colorScheme.primary.copy(alpha = 0.5f)
            else -> Color.Transparent
        }
        val textColor = when {
            isFocused -> MaterialTheme.colorScheme.onPrimary
            // Unavailable letters can still take focus but are dimmed to 30% white. While such a
            // letter is focused, onPrimary replaces the dimmed colour.
            isAvailable -> Color.White
            else -> Color.White.copy(alpha = 0.3f)
        }
        Box(
            modifier = Modifier
                .size(24.dp)
                .graphicsLayer {
                    // Scaling happens in the graphics layer, so the 24 dp layout size stays fixed
                    // and neighbouring letters do not move.
                    scaleX = scale
                    scaleY = scale
                }
                .clip(CircleShape)
                .background(backgroundColor)
                .onFocusChanged {
                    // Unavailable letters can still take focus but do not report it, so moving
                    // across them triggers no callback.
                    if (it.isFocused && isAvailable) onLetterFocused(letter)
                }
                .focusable(interactionSource = interactionSource)
                .clickable(
                    enabled = isAvailable,
                    onClick = { onLetterSelected(letter) },
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = letter.toString(),
                color = textColor,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontWeight = if (isFocused || isSelected) {
                        FontWeight.Bold
                    } else {
                        FontWeight.Normal
                    },
                ),
            )
        }
    }
}
