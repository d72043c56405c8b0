/*
 * Holds reusable composable lambdas as values on a singleton, so callers pass the same lambda
 * instance each time. Two draw 14dp settings and search icons for icon buttons, one renders
 * nothing for an overlay slot, one adds a fixed gap, and one shows a text label.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import com.cyteria.elefin.R

// Shared, stateless composable lambdas used by the movies library screen.
object MoviesLibraryScreenContent {
    /**
     * The content description is read through stringResource during composition, so it follows the
     * current locale.
     */
    internal val settingsIconButtonContent: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = androidx.compose.material.icons.Icons.Default.Settings,
            contentDescription = stringResource(R.string.settings_title),
            modifier = Modifier.size(14.dp)
        )
    }

    internal val searchIconButtonContent: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = androidx.compose.material.icons.Icons.Default.Search,
            contentDescription = stringResource(R.string.search_title),
            modifier = Modifier.size(14.dp)
        )
    }

    /**
     * Both parameters, the rectangle list and the flag, are ignored, so nothing is drawn.
     */
    internal val emptyOverlayContent: @Composable (List<DpRect>, Boolean) -> Unit = { _, _ -> }

    /**
     * Gives a fixed 11dp horizontal gap.
     */
    internal val spacerContent: @Composable () -> Unit = {
        Spacer(Modifier.width(11.dp))
    }

    /**
     * This label is a literal string, not a string resource like the icon descriptions.
     */
    internal val goToSettingsLabel: @Composable RowScope.() -> Unit = {
        androidx.tv.material3.Text(
            "Go to Settings"
        )
    }
}
