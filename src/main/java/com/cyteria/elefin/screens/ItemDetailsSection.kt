/*
 * Renders a compact details block for a media item: a title drawn as a logo image or as text, a
 * row of year, runtime and up to three genres followed by caller-supplied content, a truncated
 * overview, and a director line for movies. ItemDetailsSection derives the display strings and
 * delegates the title to TitleOrLogo. TitleOrLogo reads the logo preference from AppSettings,
 * chooses whose logo to request, and falls back to plain text when the preference is off, no logo
 * is known, no service is given, or the image fails to load.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyfin.Person

/**
 * Shows the item's logo when enabled and available, otherwise its name as text.
 */
@Composable
fun TitleOrLogo(
    item: JellyfinItem,
    service: JellyfinApiService?,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    height: Float = 45f,
) {
    val context = LocalContext.current
    // The settings object is built once and kept across recompositions, while the flag is read
    // from it on every recomposition.
    val settings = remember { AppSettings(context) }
    val useLogoForTitle = settings.useLogoForTitle

    val imageTags = item.imageTags
    // Both a null tag map and a missing "Logo" key give null here, which starts the fallback chain
    // below.
    val logoTag = imageTags?.get("Logo")
    val isEpisode = item.type == "Episode"
    val seriesId = item.seriesId

    // Default to item's logo. If missing and it's an Episode, try series logo.
    val (imageId, imageTag, hasLogo) = when {
        // The item has its own logo, so that item is requested with its tag.
        logoTag != null -> Triple(item.id, logoTag, true)
        // An Episode without its own logo borrows the series logo, requested without a tag.
        // hasLogo is true even though nothing confirms the series has a logo, so a missing image
        // is handled by onError.
        isEpisode && seriesId != null -> Triple(seriesId, null, true)
        else -> Triple(item.id, null, false)
    }

    // State to track if logo is broken to fallback to text
    var isLogoLoadFailed by remember { mutableStateOf(false) }

    // All four conditions must hold. For example, with the setting on and a logo tag present but
    // service null, the text branch is shown.
    if (useLogoForTitle && hasLogo && service != null && !isLogoLoadFailed) {
        Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
            // The height is fixed in dp, while wrapContentWidth and ContentScale.Fit let the width
            // follow the logo's aspect ratio. onError sets the remembered flag, and the
            // recomposition then takes the text branch.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(
                        service.getImageUrl(
                            itemId = imageId,
                            imageType = "Logo",
                            tag = imageTag
                        )
                    )
                    .headers(service.getImageRequestHeaders())
                    .build(),
                contentDescription = item.name,
                modifier = Modifier
                    .height(height.dp)
                    .wrapContentWidth(),
                contentScale = ContentScale.Fit,
                onError = { isLogoLoadFailed = true }
            )
        }
    } else {
        // The caller's modifier is applied directly here, without the fillMaxWidth used in the
        // logo branch.
        Text(
            text = item.name,
            modifier = modifier,
            color = color,
            style = style
        )
    }
}

/**
 * Displays a blurb for an item: optional logo/title, year/runtime/genres, optional action content, overview.
 *
 * @param item The item to display.
 * @param service Optional API service for logo URLs; if null, only text is shown (no logo).
 * @param modifier Container modifier.
 * @param maxLines Max lines for overview ellipsis.
 * @param content Optional composable after the meta row.
 */
@Composable
fun ItemDetailsSection(
    item: JellyfinItem,
    service: JellyfinApiService? = null,
    modifier: Modifier = Modifier,
    maxLines: Int = 3,
    content: @Composable () -> Unit = {},
) {
    // The runtime counts as absent whenever the formatted string is empty, and emptiness decides
    // whether it gets its own Text below.
    val runtime = formatRuntime(item.runTimeTicks)
    // A null production year becomes an empty string, so it is skipped in the meta row.
    val year = item.productionYear?.toString() ?: ""
    // Only the first three genres are kept. For example, Drama, Crime, Thriller, Mystery gives
    // "Drama, Crime, Thriller", and a null or empty list gives "".
    val genres = item.genres?.take(3)?.joinToString(", ") ?: ""

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Title / Logo
        val titleStyle = MaterialTheme.typography.headlineMedium.copy(
            fontSize = MaterialTheme.typography.headlineMedium.fontSize * 0.64f
        )
        // The title style is 64% of the theme's headlineMedium size and is used whenever the logo
        // is not shown.
        TitleOrLogo(
            item = item,
            service = service,
            style = titleStyle,
            color = Color.White,
            modifier = Modifier.padding(bottom = 8.dp)
        )

        // Year | Runtime | Genres
        if (year.isNotEmpty() || runtime.isNotEmpty() || genres.isNotEmpty()) {
            Row(
                modifier = Modifier.padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each meta Text is emitted only when non-empty, so spacedBy never adds a gap
                // around a blank entry.
                if (year.isNotEmpty()) {
                    Text(
                        text = year,
                        color = Color.White.copy(alpha = 0.9f),
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontSize = MaterialTheme.typography.bodyMedium.fontSize * 0.8f
                        )
                    )
                }
                if (runtime.isNotEmpty()) {
                    Text(
                        text = runtime,
                        color = Color.White.copy(alpha = 0.9f),
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontSize = MaterialTheme.typography.bodyMedium.fontSize * 0.8f
                        )
                    )
                }
                if (genres.isNotEmpty()) {
                    Text(
                        text = genres,
                        color = Color.White.copy(alpha = 0.9f),
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontSize = MaterialTheme.typography.bodyMedium.fontSize * 0.8f
                        )
                    )
                }
                if (year.isNotEmpty() || runtime.isNotEmpty() || genres.isNotEmpty()) {
                    // Inside this branch the check always passes. The 8dp spacer sits between two
                    // 12dp arrangement gaps, so the content starts 32dp after the last meta text,
                    // while meta items are 12dp apart.
                    Spacer(Modifier.width(8.dp))
                }
                // The caller's content shares this row, inline after the meta text.
                content()
            }
        } else {
            // Even if no meta, show content
            Row(
                modifier = Modifier.padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Without any meta, the content still gets its own row with the same bottom
                // padding, but with 8dp spacing.
                content()
            }
        }

        // Overview
        if (!item.overview.isNullOrEmpty()) {
            // The text is 80% of bodyLarge, with line height 1.1 times that reduced size, and is
            // cut with an ellipsis after maxLines lines (3 by default).
            Text(
                text = item.overview,
                modifier = Modifier.padding(bottom = 8.dp),
                color = Color.White.copy(alpha = 0.9f),
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontSize = MaterialTheme.typography.bodyLarge.fontSize * 0.8f,
                    lineHeight = MaterialTheme.typography.bodyLarge.fontSize * 0.8f * 1.1f
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = maxLines
            )
        }

        // Movie Details (Directors)
        if (item.type == "Movie") {
            // Only people of type "Director" with a non-null name are kept. A null people list
            // gives an empty list, and the line is then hidden.
            val directors = item.people?.filter { it.type == "Director" }?.mapNotNull { it.name } ?: emptyList()
            if (directors.isNotEmpty()) {
                // For example, two directors A and B render as "Director: A, B".
                Text(
                    text = "Director: ${directors.joinToString(", ")}",
                    modifier = Modifier.padding(top = 8.dp, bottom = 8.dp),
                    color = Color.White.copy(alpha = 0.9f),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontSize = MaterialTheme.typography.bodyMedium.fontSize * 0.8f
                    )
                )
            }
        }
    }
}
