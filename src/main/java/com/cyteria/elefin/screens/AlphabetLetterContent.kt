/*
 * Renders one letter of an alphabet strip inside a lazy list as a focusable, clickable 28dp box.
 * The instance holds the letter list, the current selection and the callbacks. Each call to invoke
 * looks up one index and works out whether that letter is selected, available and focused. Those
 * three flags set its scale, background, text colour, size and weight. Focus and clicks are
 * reported through the callbacks only for available letters, so unavailable ones can still take
 * focus but stay dimmed and send nothing.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

internal class AlphabetLetterContent(
    val items: List<Char>,
    val selectedLetter: Char?,
    val availableLetters: Set<Char>,
    val onLetterSelected: (Char) -> Unit,
    val onLetterFocused: (Char) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or this lookup throws.
        val letter = items[index]
        val isSelected = letter == selectedLetter
        val isAvailable = letter in availableLetters
        // The source is remembered per item so focus state survives recomposition. Passing the
        // same source to focusable and clickable lets collectIsFocusedAsState see focus changes.
        val interactionSource = remember { MutableInteractionSource() }
        val isFocused by interactionSource.collectIsFocusedAsState()

        // Focus outranks selection. A letter that is both focused and selected scales to 1.4, so
        // the 28dp box draws about 39dp wide.
        val scaleFactor = when {
            isFocused -> 1.4f
            isSelected -> 1.2f
            else -> 1f
        }
        // A change of target animates over 150 ms instead of jumping.
        val animatedScale by animateFloatAsState(
            targetValue = scaleFactor,
            animationSpec = tween(150),
            label = "letterScale",
        )

        Box(
            modifier = Modifier
                .size(28.dp)
                .graphicsLayer {
                    // Scaling in graphicsLayer happens at draw time, so neighbours keep their 28dp
                    // slots and an enlarged letter may overlap them.
                    scaleX = animatedScale
                    scaleY = animatedScale
                }.then(
                    when {
                        // The focused background takes precedence over the selected one, in the
                        // same order as the scale.
                        isFocused -> Modifier.background(
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.8f),
                            RoundedCornerShape(6.dp)
                        )

                        isSelected -> Modifier.background(
                            Color.White.copy(alpha = 0.2f),
                            RoundedCornerShape(6.dp)
                        )

                        else -> Modifier
                    }
                ).onFocusChanged { if (it.isFocused && isAvailable) onLetterFocused(letter) }
                .focusable(interactionSource = interactionSource)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = { if (isAvailable) onLetterSelected(letter) },
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = letter.toString(),
                color = when {
                    // Unavailable letters fall to 0.25 alpha unless they are focused or selected.
                    isFocused || isSelected -> Color.White
                    isAvailable -> Color.White.copy(alpha = 0.7f)
                    else -> Color.White.copy(alpha = 0.25f)
                },
                style = MaterialTheme.typography.labelMedium.copy(
                    fontSize = when {
                        // The font size follows the same focus-first order: 18, then 16, then 14
                        // sp.
                        isFocused -> 18.sp
                        isSelected -> 16.sp
                        else -> 14.sp
                    },
                    fontWeight = if (isFocused || isSelected) FontWeight.Bold else FontWeight.Normal,
                ),
            )
        }
    }
}
