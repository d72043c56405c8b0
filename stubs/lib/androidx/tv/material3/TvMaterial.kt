// Stand-in for androidx.tv:tv-material (no version is served here): only the members the app calls, handing on to
// Compose material3.
package androidx.tv.material3

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

typealias ColorScheme = androidx.compose.material3.ColorScheme
typealias Shapes = androidx.compose.material3.Shapes
typealias Typography = androidx.compose.material3.Typography

fun darkColorScheme(
    primary: Color = Color(0xFFD0BCFF),
    onPrimary: Color = Color(0xFF381E72),
    background: Color = Color(0xFF1C1B1F),
    onBackground: Color = Color(0xFFE6E1E5),
    surface: Color = Color(0xFF1C1B1F),
    onSurface: Color = Color(0xFFE6E1E5),
): ColorScheme = androidx.compose.material3.darkColorScheme(
    primary = primary, onPrimary = onPrimary, background = background,
    onBackground = onBackground, surface = surface, onSurface = onSurface,
)

@Composable
fun MaterialTheme(
    colorScheme: ColorScheme = MaterialTheme.colorScheme,
    shapes: Shapes = MaterialTheme.shapes,
    typography: Typography = MaterialTheme.typography,
    content: @Composable () -> Unit,
) = androidx.compose.material3.MaterialTheme(colorScheme, shapes, typography, content)

object MaterialTheme {
    val colorScheme: ColorScheme @Composable get() = androidx.compose.material3.MaterialTheme.colorScheme
    val shapes: Shapes @Composable get() = androidx.compose.material3.MaterialTheme.shapes
    val typography: Typography @Composable get() = androidx.compose.material3.MaterialTheme.typography
}

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current,
) = androidx.compose.material3.Text(
    text = text, modifier = modifier, color = color, fontSize = fontSize, fontWeight = fontWeight, textAlign = textAlign,
    overflow = overflow, maxLines = maxLines, style = style,
)

@Composable
fun Icon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = LocalContentColor.current) =
    androidx.compose.material3.Icon(imageVector, contentDescription, modifier, tint)

@Composable
fun Button(onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true,
           colors: androidx.compose.material3.ButtonColors = androidx.compose.material3.ButtonDefaults.buttonColors(),
           contentPadding: androidx.compose.foundation.layout.PaddingValues = androidx.compose.material3.ButtonDefaults.ContentPadding,
           content: @Composable RowScope.() -> Unit) =
    // As on TV, a disabled button keeps (and can take) the focus; it only ignores clicks and looks disabled.
    androidx.compose.material3.Button(onClick = { if (enabled) onClick() }, modifier = modifier,
        colors = if (enabled) colors else colors.copy(containerColor = colors.disabledContainerColor, contentColor = colors.disabledContentColor),
        contentPadding = contentPadding, content = content)

object ButtonDefaults {
    @Composable
    fun colors(containerColor: Color = MaterialTheme.colorScheme.primary, contentColor: Color = MaterialTheme.colorScheme.onPrimary) =
        androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = containerColor, contentColor = contentColor)
}

@Composable
fun IconButton(onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, content: @Composable BoxScope.() -> Unit) =
    androidx.compose.material3.IconButton(onClick = onClick, modifier = modifier, enabled = enabled) {
        Box(contentAlignment = Alignment.Center, content = content)
    }

@Composable
fun Card(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) =
    androidx.compose.material3.Card(onClick = onClick, modifier = modifier, content = content)

@Composable
fun ListItem(
    selected: Boolean,
    onClick: () -> Unit,
    headlineContent: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    supportingContent: (@Composable () -> Unit)? = null,
    leadingContent: (@Composable BoxScope.() -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
    colors: ListItemColors = ListItemDefaults.colors(),
) = androidx.compose.material3.ListItem(
    headlineContent = headlineContent,
    modifier = modifier.selectable(selected = selected, onClick = onClick),
    supportingContent = supportingContent,
    leadingContent = if (leadingContent == null) null else { { Box(contentAlignment = Alignment.Center, content = leadingContent) } },
    trailingContent = trailingContent,
    colors = androidx.compose.material3.ListItemDefaults.colors(
        containerColor = if (selected) colors.selectedContainerColor else colors.containerColor),
)

/** The container colours of a ListItem: plain and selected. */
class ListItemColors(val containerColor: Color, val selectedContainerColor: Color)

object ListItemDefaults {
    @Composable
    fun colors(
        containerColor: Color = Color.Transparent,
        selectedContainerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
    ) = ListItemColors(containerColor, selectedContainerColor)
}
