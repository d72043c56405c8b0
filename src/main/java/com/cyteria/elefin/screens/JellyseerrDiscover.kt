/*
 * Builds the movie and TV Discover tabs on one generic row layout, DiscoverRows. Each tab creates
 * a Jellyseerr service from settings and shows NotConfigured when there is none. It loads its
 * categories once, then tracks two highlights: the instant one changes on every focus and fills
 * the text hero, while the delayed one is set by a coroutine and drives the backdrop. Each focus
 * cancels the previous delayed job, so quick scrolling does not reload backdrops for titles
 * already passed. A non-null title to request replaces the tab with a request screen until that
 * screen's callback clears it. Only the movie tab loads further pages.
 */
package com.cyteria.elefin.screens

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.cyteria.elefin.R
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyseerr.JellyseerrApiService
import com.cyteria.elefin.jellyseerr.JellyseerrImageUrl
import com.cyteria.elefin.jellyseerr.JellyseerrMovie
import com.cyteria.elefin.jellyseerr.JellyseerrTvShow
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The two highlight setters have identical bodies; which highlight changes depends only on the
 * state passed in.
 */
internal fun setDiscoverMoviesByCategory(s: MutableState<Map<String, List<JellyseerrMovie>>>, v: Map<String, List<JellyseerrMovie>>) { s.value = v }
internal fun setDiscoverHighlightedMovie(s: MutableState<JellyseerrMovie?>, v: JellyseerrMovie) { s.value = v }
internal fun setInstantDiscoverHighlightedMovie(s: MutableState<JellyseerrMovie?>, v: JellyseerrMovie) { s.value = v }

/**
 * The Discover tab of the movies library: Jellyseerr's trending, popular and upcoming movies in rows (the next page
 * loads when focus nears a row's end) under the focused one's backdrop and overview. A movie the library holds opens
 * through [onItemClick]; another opens the request screen.
 */
@Composable
fun MoviesDiscoverTab(apiService: JellyfinApiService?, onItemClick: (JellyfinItem, Long) -> Unit) {
    val context = LocalContext.current
    // Without keys, remember builds the service once while the tab stays in composition, so later
    // settings changes are not seen here. Because that result is stable, the early return takes
    // the same branch on every recomposition.
    val service = remember { JellyseerrApiService.fromSettings(context) }
        ?: return NotConfigured(R.string.jellyseerr_not_configured, R.string.jellyseerr_not_configured_desc)
    val byCategory = remember { mutableStateOf<Map<String, List<JellyseerrMovie>>>(emptyMap()) }
    // This maps each category to its paging position and is handed to loadMoreDiscoverMovies
    // together with byCategory.
    val pages = remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    val highlighted = remember { mutableStateOf<JellyseerrMovie?>(null) }
    val instantHighlighted = remember { mutableStateOf<JellyseerrMovie?>(null) }
    val movieToRequest = remember { mutableStateOf<JellyseerrMovie?>(null) }
    val loaded = remember { mutableStateOf(false) }
    // This is a plain set, not state, so changing it never recomposes anything. It only guards
    // loading: add returns false for a category already loading, so repeated near-end focuses
    // launch one load. The category is removed after that load returns.
    val loadingMore = remember { mutableSetOf<String>() }
    val scope = rememberCoroutineScope()
    // The service is remembered, so this runs once. loaded turns true only after the first load
    // returns, and DiscoverRows shows its loading text until then.
    LaunchedEffect(service) {
        loadDiscoverMovies(service, byCategory, highlighted, instantHighlighted)
        loaded.value = true
    }
    val toRequest = movieToRequest.value
    // Every remember above runs before this return, so the rows and highlights survive the detour.
    // DiscoverRows leaves composition meanwhile, though. When the user comes back, its own state
    // starts fresh and it focuses the first card again.
    if (toRequest != null) return MovieRequestScreen(toRequest, service) { movieToRequest.value = null }
    // The comparator fixes the row order. getValue cannot miss, because each key comes from the
    // same map.
    val rows = byCategory.value.keys.sortedWith(MoviesCategoryComparator<String>()).map { it to byCategory.value.getValue(it) }
    // The lambdas pull the id, display title and poster path out of each movie. The hero text
    // follows the instant highlight, while the backdrop follows the delayed one.
    DiscoverRows(
        loaded.value, R.string.loading_discover_movies, rows, { it.id }, { it.title.orEmpty() }, { it.posterPath },
        hero = instantHighlighted.value?.let { Hero(it.title, it.releaseDate, it.overview) }, backdrop = highlighted.value?.backdropPath,
        onFocus = { movie -> scope.launch { highlightDiscoverMovieAfterDelay(movie, highlighted) } },
        onClick = { movie -> scope.launch { searchMovieInLibrary(movie, apiService, onItemClick, movieToRequest) } },
        onNearEnd = { category ->
            if (loadingMore.add(category)) scope.launch { loadMoreDiscoverMovies(category, service, pages, byCategory); loadingMore.remove(category) }
        },
        onInstantFocus = { instantHighlighted.value = it },
    )
}

/** The Discover tab of the TV library: Jellyseerr's trending, popular and upcoming shows; one not in the library opens the request screen. */
@Composable
fun TvShowsDiscoverTab(apiService: JellyfinApiService?, onItemClick: (JellyfinItem, Long) -> Unit) {
    val context = LocalContext.current
    val service = remember { JellyseerrApiService.fromSettings(context) }
        ?: return NotConfigured(R.string.jellyseerr_not_configured_tv, R.string.jellyseerr_not_configured_desc_tv)
    val byCategory = remember { mutableStateOf<Map<String, List<JellyseerrTvShow>>>(emptyMap()) }
    val highlighted = remember { mutableStateOf<JellyseerrTvShow?>(null) }
    val instantHighlighted = remember { mutableStateOf<JellyseerrTvShow?>(null) }
    val showToRequest = remember { mutableStateOf<JellyseerrTvShow?>(null) }
    val loaded = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(service) {
        loadDiscoverTvShows(service, byCategory, highlighted, instantHighlighted)
        loaded.value = true
    }
    val toRequest = showToRequest.value
    if (toRequest != null) return TvShowRequestScreen(toRequest, service) { showToRequest.value = null }
    // The shows use their own comparator to order the categories.
    val rows = byCategory.value.keys.sortedWith(ShowCategoryComparator()).map { it to byCategory.value.getValue(it) }
    // onNearEnd does nothing here, so this tab shows only what loadDiscoverTvShows loaded at
    // first.
    DiscoverRows(
        loaded.value, R.string.loading_discover_tv_shows, rows, { it.id }, { it.name.orEmpty() }, { it.posterPath },
        hero = instantHighlighted.value?.let { Hero(it.name, it.firstAirDate, it.overview) }, backdrop = highlighted.value?.backdropPath,
        onFocus = { show -> scope.launch { highlightShowAfterDelay(show, highlighted) } },
        onClick = { show -> scope.launch { searchTvShowInLibrary(show, apiService, onItemClick, showToRequest) } },
        onNearEnd = {},
        onInstantFocus = { instantHighlighted.value = it },
    )
}

/**
 * Holds the three texts shown above the rows. It is rebuilt from the instant highlight on each
 * recomposition.
 */
private class Hero(val title: String?, val date: String?, val overview: String?)

/**
 * Both tabs use this as their early return when no Jellyseerr service could be built.
 */
@Composable
private fun NotConfigured(@StringRes title: Int, @StringRes description: Int) = Column(Modifier.padding(48.dp)) {
    Text(stringResource(title), style = MaterialTheme.typography.titleLarge, color = Color.White)
    Text(stringResource(description), color = Color.White.copy(alpha = 0.7f))
}

/**
 * The focused title's backdrop, name, year and overview, then one row per category. The backdrop follows [onFocus]'s
 * delayed highlight (a newer focus cancels the older wait); the first card takes the focus once the rows are there.
 */
@Composable
private fun <T> DiscoverRows(
    loaded: Boolean, @StringRes loading: Int, rows: List<Pair<String, List<T>>>, id: (T) -> Int, title: (T) -> String,
    poster: (T) -> String?, hero: Hero?, backdrop: String?, onFocus: (T) -> Job, onClick: (T) -> Unit,
    onNearEnd: (String) -> Unit, onInstantFocus: (T) -> Unit,
) {
    // This requester is attached only to the first card of the first non-empty row.
    val firstCard = remember { FocusRequester() }
    // Holds the pending delayed-highlight job, so the next focus can cancel it before starting its
    // own.
    val highlightJob = remember { mutableStateOf<Job?>(null) }
    // Empty categories are dropped here, so rowIndex 0 below is the first row that has cards.
    val shown = rows.filter { it.second.isNotEmpty() }
    // The effect is keyed on a boolean, so it runs when rows first appear, not every time a page
    // adds items. The delay gives the lazy list time to compose the card. runCatching absorbs the
    // throw that happens when the requester is not yet attached. The effect is declared before the
    // loading return, so it keeps its place in composition across that change.
    LaunchedEffect(shown.isNotEmpty()) { if (shown.isNotEmpty()) { delay(100); runCatching { firstCard.requestFocus() } } }
    // Until the first load finishes, only the loading text is drawn.
    if (!loaded) return Text(stringResource(loading), Modifier.padding(48.dp), color = Color.White)
    Box(Modifier.fillMaxSize()) {
        // The backdrop is a 300 dp band at the top, drawn behind the list and dimmed like the
        // details screen.
        JellyseerrImageUrl.backdrop(backdrop, size = "w1280")?.let {
            AsyncImage(it, null, Modifier.fillMaxWidth().height(300.dp), contentScale = ContentScale.Crop)
            Box(Modifier.fillMaxWidth().height(300.dp).background(Color.Black.copy(alpha = 0.6f)))
        }
        LazyColumn(contentPadding = PaddingValues(vertical = 24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // The hero is the list's first item with a fixed 180 dp height, so the rows below stay
            // in place when the overview length changes.
            hero?.let { h ->
                item {
                    Column(Modifier.padding(horizontal = 48.dp).height(180.dp)) {
                        Text(h.title.orEmpty(), style = MaterialTheme.typography.headlineMedium, color = Color.White)
                        h.date?.take(4)?.let { Text(it, color = Color.White.copy(alpha = 0.8f)) }
                        h.overview?.let { Text(it, color = Color.White.copy(alpha = 0.8f), maxLines = 3, overflow = TextOverflow.Ellipsis) }
                    }
                }
            }
            // Keying each row by its category ties a row's composed state to that category when
            // rows are reordered or grow.
            shown.forEachIndexed { rowIndex, (category, items) ->
                item(key = category) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(category, Modifier.padding(horizontal = 48.dp), style = MaterialTheme.typography.titleMedium, color = Color.White)
                        LazyRow(contentPadding = PaddingValues(horizontal = 48.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Card ids must be unique within a row, because LazyRow does not allow
                            // duplicate keys.
                            itemsIndexed(items, key = { _, it -> id(it) }) { index, entry ->
                                Box(if (rowIndex == 0 && index == 0) Modifier.focusRequester(firstCard) else Modifier) {
                                    // Each entry is wrapped in a JellyfinItem with id
                                    // "jellyseerr_" plus its id, only so the shared card can
                                    // display it. The poster URL is passed in directly.
                                    JellyfinHorizontalCard(
                                        JellyfinItem("jellyseerr_${id(entry)}", title(entry)), null, onClick = { onClick(entry) },
                                        onFocus = { focused ->
                                            if (focused) {
                                                // The order matters: the hero text updates at once,
                                                // the older backdrop wait is cancelled, and only
                                                // then does a new one start.
                                                onInstantFocus(entry)
                                                highlightJob.value?.cancel()
                                                highlightJob.value = onFocus(entry)
                                                // Every focus on one of the last four cards asks for
                                                // more, so a row of 20 triggers from index 16
                                                // onward. The movie tab's loadingMore set turns
                                                // these repeats into a single load.
                                                if (index >= items.size - 4) onNearEnd(category)
                                            }
                                        },
                                        isLandscape = false, directImageUrl = JellyseerrImageUrl.poster(poster(entry)),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
