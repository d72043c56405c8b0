// Stand-in for androidx.tv:tv-material (no version is served here): only the members the app calls, handing on to
// Compose material3.
package androidx.tv.material3

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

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
