/*
 * Renders one row of a subtitle colour picker in a TV lazy list. The row at the given index shows
 * the colour's name and a swatch. It is marked selected when its value equals the current colour,
 * and a click reports that value through the callback.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.tv.material3.ListItem
import androidx.tv.material3.ListItemColors

class SubtitleColorItem(
    private val items: List<Pair<String, Int>>,
    private val currentColor: Int,
    private val onColorSelected: (Int) -> Unit,
    private val listItemColors: ListItemColors
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; an out-of-range index throws IndexOutOfBoundsException.
        val (name, colorValue) = items[index]
        val isSelected = colorValue == currentColor
        // The click lambda is remembered with the callback and colour value as keys, so it is
        // rebuilt only when either changes.
        ListItem(
            selected = isSelected,
            onClick = remember(onColorSelected, colorValue) {
                { onColorSelected(colorValue) }
            },
            headlineContent = { SubtitleColorName(name) },
            modifier = Modifier.fillMaxWidth(),
            trailingContent = { SubtitleColorSwatch(colorValue) },
            colors = listItemColors
        )
    }
}
