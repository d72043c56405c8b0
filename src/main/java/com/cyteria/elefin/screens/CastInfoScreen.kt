/*
 * Shows one person's page. When the person changes, it loads their details, then up to 100 library
 * movies with them. A failed filmography is logged and leaves the row empty. Everything sits in a
 * vertically scrolling column: portrait and text, then a filmography row. Once the row has cards,
 * focus moves into it. From then on, each card that gains focus scrolls the row to itself through
 * `CastInfoFilmographyScrollAction`, and a click passes the movie to `onNavigateToItem`.
 * `formatDate` turns the server's date strings into readable dates.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Card
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyfin.PersonDetails
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * A person's page: portrait, birth and death dates, biography, and the row of the library's movies with the person,
 * newest first. A click on a movie hands it to [onNavigateToItem].
 */
@Composable
fun CastInfoScreen(person: JellyfinItem, onNavigateToItem: (JellyfinItem) -> Unit) {
    val context = LocalContext.current
    val apiService = remember { JellyfinApiService(context) }
    // These states have no key on `person.id`, so they keep the previous person's values until the
    // new load overwrites them.
    val details = remember { mutableStateOf<PersonDetails?>(null) }
    val movies = remember { mutableStateOf<List<JellyfinItem>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    LaunchedEffect(person.id) {
        // This call sits outside the `try`, so only the filmography's failures are caught and
        // logged.
        details.value = apiService.getPersonDetails(person.id)
        try {
            movies.value = apiService.getMoviesByPerson(person.id, excludeItemId = "", limit = 100)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("CastInfoScreen", "Error fetching the filmography of ${person.id}", e)
        }
        // Reached after a successful load or a logged failure, so the "no movies" message waits
        // for the fetch.
        isLoading.value = false
    }
    val lazyListState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val info = details.value
    Column(Modifier.fillMaxSize().background(Color.Black).verticalScroll(rememberScrollState()).padding(vertical = 24.dp)) {
        Row(Modifier.padding(horizontal = 48.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(apiService.getImageUrl(person.id, "Primary", info?.ImageTags?.get("Primary"), maxWidth = 300))
                    .headers(apiService.getImageRequestHeaders())
                    .build(),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(120.dp, 180.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF2A2A2A)),
            )
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The name falls back to the item's own name until the details load, or when they
                // have none.
                Text(info?.Name ?: person.name, style = MaterialTheme.typography.headlineSmall, color = Color.White)
                info?.birthDateValue?.let { Text("Born ${formatDate(it)}", color = Color.White.copy(alpha = 0.9f), fontSize = 13.sp) }
                info?.deathDateValue?.let { Text("Died ${formatDate(it)}", color = Color.White.copy(alpha = 0.9f), fontSize = 13.sp) }
                info?.Overview?.let { Text(it, color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp, maxLines = 6, overflow = TextOverflow.Ellipsis) }
            }
        }
        Text("Filmography", style = MaterialTheme.typography.titleMedium, color = Color.White,
            modifier = Modifier.padding(start = 48.dp, top = 24.dp, bottom = 8.dp))
        val list = movies.value
        // While loading, nothing is shown in place of the row.
        if (!isLoading.value && list.isEmpty()) {
            Text("No movies with ${person.name} in the library", color = Color.White.copy(alpha = 0.7f), modifier = Modifier.padding(start = 48.dp))
        }
        // The page has nothing else to focus: the first movie takes the focus once the row is laid out.
        val rowFocus = remember { FocusRequester() }
        // Keyed on the boolean, so this runs once when the list becomes non-empty, not on every
        // new list. It waits for a laid-out card, since a focus request on the row before then
        // finds nothing to focus.
        LaunchedEffect(list.isNotEmpty()) {
            if (list.isNotEmpty()) {
                snapshotFlow { lazyListState.layoutInfo.visibleItemsInfo.size }.first { it > 0 }
                rowFocus.requestFocus()
            }
        }
        LazyRow(
            modifier = Modifier.focusRequester(rowFocus),
            state = lazyListState,
            contentPadding = PaddingValues(horizontal = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(
                count = list.size,
                key = CastInfoFilmographyKeyFunction({ it.id }, list),
                contentType = CastInfoFilmographyContentTypeFunction(CastInfoFilmographyContentTypeNone, list),
            ) { index ->
                CastInfoFilmographyItemContent(list, apiService, onNavigateToItem, coroutineScope, lazyListState, list, index)
            }
        }
    }
}

/** A server date ("1984-04-12T00:00:00.0000000Z") in the long local form; the text as it is when it is no date. */
private fun formatDate(date: String): String = try {
    // `take(10)` keeps the year-month-day part before the time. The long style follows the
    // device's locale.
    LocalDate.parse(date.take(10)).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG))
} catch (e: Exception) {
    // Any text that is not a date, including one shorter than ten characters, comes back
    // unchanged.
    date
}

/** A poster card of the filmography with the title and year; [onFocus] hears the movie when the card gains focus. */
@Composable
fun FilmographyCard(movie: JellyfinItem, apiService: JellyfinApiService, onClick: () -> Unit, onFocus: (JellyfinItem) -> Unit) {
    val context = LocalContext.current
    // `onFocus` fires each time this card gains focus, not on losing it.
    Card(onClick = onClick, modifier = Modifier.width(110.dp).onFocusChanged { if (it.isFocused) onFocus(movie) }) {
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(apiService.getImageUrl(movie.id, "Primary", movie.imageTags?.get("Primary"), maxWidth = 300))
                .headers(apiService.getImageRequestHeaders())
                .build(),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().height(160.dp).background(Color(0xFF2A2A2A)),
        )
        Text(movie.name, maxLines = 1, overflow = TextOverflow.Ellipsis, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp))
        // The year line is left out when the movie has none, so such cards are shorter.
        movie.productionYear?.let { Text("$it", fontSize = 11.sp, color = Color.White.copy(alpha = 0.7f), modifier = Modifier.padding(start = 6.dp, bottom = 4.dp)) }
    }
}

/** Opens a filmography entry. */
class CastInfoFilmographyItemClick(private val onNavigateToItem: (JellyfinItem) -> Unit, private val movie: JellyfinItem) : () -> Unit {
    override fun invoke() = onNavigateToItem(movie)
}

/** Scrolls the filmography row to the movie that gained focus. */
class CastInfoFilmographyScrollAction(
    private val coroutineScope: CoroutineScope,
    private val lazyListState: LazyListState,
    private val movies: List<JellyfinItem>,
) : (JellyfinItem) -> Unit {
    override fun invoke(movie: JellyfinItem) {
        // `indexOf` returns the first equal item. A movie not in this list gives -1, and the row
        // does not scroll.
        val index = movies.indexOf(movie)
        // Each focus change launches its own scroll on the screen's scope, since
        // `animateScrollToItem` suspends.
        if (index >= 0) coroutineScope.launch { lazyListState.animateScrollToItem(index) }
    }
}
