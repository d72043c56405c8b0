/*
 * Holds reusable composable lambdas for a TV home screen: icon content for icon buttons, section
 * headers for a lazy list, sort and genre option labels, button labels, a horizontal gap, and
 * empty slot content. Each is a top-level val, so callers share one lambda instance rather than
 * building a new one at each use. The receiver types fix where each may be invoked: BoxScope for
 * icon slots, LazyItemScope for list items, RowScope for button content. Text comes from string
 * resources, and styles come from whatever MaterialTheme is current where the lambda runs.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.cyteria.elefin.R

/**
 * The icon is fixed at 14.dp, the same size as the search icon and smaller than the 24.dp home
 * icon, so resize these icons together to keep them matching.
 */
internal val settingsIconButtonContent: @Composable BoxScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Settings,
        contentDescription = stringResource(R.string.settings_title),
        modifier = Modifier.size(14.dp)
    )
}
internal val searchIconButtonContent: @Composable BoxScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = stringResource(R.string.search_title),
        modifier = Modifier.size(14.dp)
    )
}
/**
 * Sets only a width, so it adds an 11.dp gap when placed in a horizontal layout.
 */
internal val spacerContent: @Composable () -> Unit = {
    Spacer(modifier = Modifier.width(11.dp))
}
/**
 * Start and bottom padding of 8.dp match filterGenreHeader, so both section titles line up.
 */
internal val sortByHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.sort_by),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 8.dp, bottom = 8.dp)
    )
}
/**
 * The font is 0.8 times the theme's bodyLarge size; for example, a 16.sp bodyLarge gives 12.8.sp.
 * The other option labels use the same factor, so change them together.
 */
internal val alphabeticallyLabel: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.alphabetically),
        style = MaterialTheme.typography.bodyLarge.copy(
            fontSize = MaterialTheme.typography.bodyLarge.fontSize * 0.8f
        )
    )
}
internal val dateAddedLabel: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.date_added),
        style = MaterialTheme.typography.bodyLarge.copy(
            fontSize = MaterialTheme.typography.bodyLarge.fontSize * 0.8f
        )
    )
}
internal val dateReleasedLabel: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.date_released),
        style = MaterialTheme.typography.bodyLarge.copy(
            fontSize = MaterialTheme.typography.bodyLarge.fontSize * 0.8f
        )
    )
}
/**
 * The 24.dp spacer separates the genre section from the sort options above it; the title styling
 * is otherwise identical to sortByHeader.
 */
internal val filterGenreHeader: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(24.dp))
    Text(
        text = stringResource(R.string.filter_genre),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 8.dp, bottom = 8.dp)
    )
}
internal val allGenresLabel: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.all_genres),
        style = MaterialTheme.typography.bodyLarge.copy(
            fontSize = MaterialTheme.typography.bodyLarge.fontSize * 0.8f
        )
    )
}
/**
 * Bold labelLarge text, the same style as exitButtonLabel.
 */
internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.cancel),
        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
    )
}
internal val exitButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.exit),
        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
    )
}
internal val homeIconButtonContent: @Composable BoxScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Home,
        contentDescription = stringResource(R.string.home),
        modifier = Modifier.size(24.dp)
    )
}
/**
 * These lambdas render nothing, for use where a composable slot must be filled but should show no
 * content.
 */
internal val emptyContent2757: @Composable () -> Unit = {}
internal val emptyContent2838: @Composable () -> Unit = {}
internal val emptyContent3177: @Composable () -> Unit = {}
internal val emptyContent3268: @Composable () -> Unit = {}
internal val emptyContent3594: @Composable () -> Unit = {}
