/*
 * Shows one movies library on a TV screen: a tab bar, a fixed-height blurb of the focused card,
 * and below it either titled rows of cards, a sortable grid of every movie, or a discover tab. One
 * MoviesLibraryState per library id holds the row lists, genre slots and card settings. The loader
 * fills these states on entry and loadMoviesLibraryRows refreshes them on later resumes, while the
 * composables only read them. Card focus handlers write instantHighlightedItem at once and
 * highlightedItem after a delay. The blurb follows the first, and the palette behind the whole
 * screen is looked up from the second's primary image. MovieRows builds each row through
 * libraryRow, while MoviesGrid chunks the sorted, filtered list into rows of GRID_COLUMNS with a
 * letter index beside it.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.tv.material3.Icon
import androidx.tv.material3.IconButton
import androidx.tv.material3.ListItem
import androidx.tv.material3.Text
import coil.Coil
import com.cyteria.elefin.R
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyfin.JellyfinRepository
import com.cyteria.elefin.ui.ArtworkPalette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The genres a library's genre rows are picked from first. */
private val movieGenres = listOf(
    "Action", "Adventure", "Animation", "Comedy", "Crime", "Documentary", "Drama", "Family", "Fantasy", "History",
    "Horror", "Music", "Mystery", "Romance", "Science Fiction", "Thriller", "War", "Western",
)

/** The tabs: the rows ("movies") and the grid of every movie ("library"). */
private val movieTabs = listOf("movies" to R.string.movies_library_recommendations, "library" to R.string.movies_library_library,
    "discover" to R.string.movies_library_discover)

/** Six cards to a grid row, as the poster preloads count them. */
private const val GRID_COLUMNS = 6

/**
 * A movies library: the tabs, refresh, search and settings over the focused movie's blurb. The rows are continue
 * watching, recently released, recently added, top unwatched, recently watched, favourites and five genres; the library
 * tab is a grid of every movie with the sort and genre panel and the alphabet jump. A card opens the movie's details.
 */
@Composable
fun MoviesLibraryScreen(libraryId: String, onSearch: () -> Unit, onSettings: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val settings = remember { AppSettings(context) }
    val apiService = remember { JellyfinApiService(context) }
    // Keyed on libraryId, so opening another library gets fresh empty lists and highlights. The
    // settings object itself is remembered without a key.
    val s = remember(libraryId) { MoviesLibraryState(settings) }
    // Remembered without a key, so the chosen tab is kept when libraryId changes while this screen
    // stays composed.
    val selectedTab = remember { mutableStateOf("movies") }
    val isRefreshing = remember { mutableStateOf(false) }
    val currentArtworkPalette = remember { mutableStateOf<ArtworkPalette?>(null) }
    // A plain map, not a state, so writing to it never recomposes. It is keyed by item id, as the
    // lookup below reads it, and is handed to lookupArtworkPalette.
    val paletteCache = remember { mutableMapOf<String, ArtworkPalette>() }
    var libraryName by remember { mutableStateOf("") }
    // Lets the first ON_RESUME, which arrives with the initial composition, be skipped, because
    // the LaunchedEffect below already runs the first load.
    var resumedBefore by remember { mutableStateOf(false) }
    val tabFocus = remember { FocusRequester() }

    // Restarts, cancelling any earlier run, whenever libraryId changes. Focus goes to the first
    // tab before the network calls, and the name is fetched first because the loader and the row
    // titles need it.
    LaunchedEffect(libraryId) {
        tabFocus.requestFocus()
        libraryName = apiService.getItemDetails(libraryId)?.name.orEmpty()
        // The loader takes the states by position: five genre names, then the six category lists,
        // then the five genre lists in slot order, so genres[i] and genreMovies[i] stay paired.
        MoviesLibraryLoader(libraryName, libraryId, apiService, movieGenres, s.availableGenres, s.genres[0], s.genres[1],
            s.genres[2], s.genres[3], s.genres[4], settings, s.continueWatching, s.recentlyReleased, s.recentlyAdded,
            s.topUnwatched, s.recentlyWatched, s.favorites, s.genreMovies[0], s.genreMovies[1], s.genreMovies[2],
            s.genreMovies[3], s.genreMovies[4], s.libraryItems, s.highlightedItem, s.instantHighlightedItem).load()
    }
    // Back from a details page: continue watching and the watched rows may have changed.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // Later resumes reload in the screen's scope. This call takes each genre name next to its
        // list, unlike the loader's order, and also takes selectedTab.
        if (resumedBefore) scope.launch {
            loadMoviesLibraryRows(JellyfinRepository(apiService), libraryId, settings, s.continueWatching, s.recentlyReleased,
                s.recentlyAdded, s.topUnwatched, s.recentlyWatched, s.favorites, s.genres[0], s.genreMovies[0], s.genres[1],
                s.genreMovies[1], s.genres[2], s.genreMovies[2], s.genres[3], s.genreMovies[3], s.genres[4], s.genreMovies[4],
                selectedTab, s.libraryItems)
        }
        resumedBefore = true
    }
    // Read here, so a change of the delayed highlight recomposes the screen and can change
    // paletteUrl.
    val highlighted = s.highlightedItem.value
    // The primary image at a 200 px width is enough to derive a palette. With nothing highlighted,
    // orEmpty still gives a non-null key.
    val paletteUrl = highlighted?.let { apiService.getImageUrl(it.id, "Primary", it.imageTags?.get("Primary"), maxWidth = 200) }.orEmpty()
    // A palette found before is applied at once; another is looked up.
    val cachedPalette = highlighted?.let { paletteCache[it.id] }
    // The block is picked at composition but only runs when paletteUrl changes. A cached palette
    // for the highlighted id is applied through ArtworkPaletteEffect, and otherwise
    // lookupArtworkPalette is started with the cache and the highlight state.
    LaunchedEffect(paletteUrl, block = cachedPalette?.let { ArtworkPaletteEffect(it, currentArtworkPalette) }
        ?: { lookupArtworkPalette(paletteUrl, paletteCache, s.highlightedItem, currentArtworkPalette, context) })
    // Presses are ignored while isRefreshing is true. The flag is set before launching, so a
    // second press in the same frame cannot start another refresh.
    val refresh: () -> Unit = {
        if (!isRefreshing.value) {
            isRefreshing.value = true
            scope.launch {
                // refreshMovies is handed isRefreshing. Until that flag goes back to false, the
                // refresh button stays disabled and its label reads as refreshing.
                refreshMovies(movieGenres, context, s.availableGenres, s.genres[0], s.genres[1], s.genres[2], s.genres[3],
                    s.genres[4], apiService, libraryId, settings, s.continueWatching, s.recentlyReleased, s.recentlyAdded,
                    s.topUnwatched, s.recentlyWatched, s.favorites, s.genreMovies[0], s.genreMovies[1], s.genreMovies[2],
                    s.genreMovies[3], s.genreMovies[4], s.libraryItems, isRefreshing)
            }
        }
    }
    // Builds a new MovieDetailsOpenAction on each call and invokes it at once.
    val open: (JellyfinItem) -> Unit = { MovieDetailsOpenAction(context, it)() }

    // Falls back to a fixed dark colour until a palette has been found for a highlighted item.
    Column(Modifier.fillMaxSize().background(currentArtworkPalette.value?.background ?: Color(0xFF121212))) {
        Row(Modifier.fillMaxWidth().padding(start = 24.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            for ((tab, label) in movieTabs) {
                // Only the first tab gets tabFocus, which is the requester the LaunchedEffect
                // above asks for focus.
                val focus = if (tab == movieTabs.first().first) Modifier.focusRequester(tabFocus) else Modifier
                ListItem(selected = selectedTab.value == tab, onClick = { selectedTab.value = tab }, headlineContent = { Text(stringResource(label)) },
                    modifier = focus.width(150.dp).padding(end = 8.dp))
            }
            MoviesLibraryScreenContent.spacerContent()
            IconButton(onClick = refresh) {
                // Only the content description changes with isRefreshing; the icon stays the same.
                Icon(Icons.Default.Refresh, stringResource(if (isRefreshing.value) R.string.refreshing else R.string.refresh))
            }
            IconButton(onClick = onSearch, content = MoviesLibraryScreenContent.searchIconButtonContent)
            IconButton(onClick = onSettings, content = MoviesLibraryScreenContent.settingsIconButtonContent)
        }
        // A fixed height, so that the rows below stay put while the focus moves.
        Box(Modifier.fillMaxWidth().height(150.dp).clipToBounds().padding(horizontal = 24.dp, vertical = 8.dp)) {
            // The blurb follows instantHighlightedItem, which focus handlers set at once. The
            // background follows highlightedItem, which handlers set only after their delay, for
            // example 1500 ms in RecentlyAddedMovieCardContent.
            s.instantHighlightedItem.value?.let {
                // Unbounded wrapContentHeight lets a longer blurb measure past 150 dp. It stays
                // anchored at the top, and clipToBounds cuts off the overflow.
                ItemDetailsSection(it, apiService, Modifier.fillMaxWidth(0.7f).wrapContentHeight(Alignment.Top, unbounded = true), maxLines = 2)
            }
        }
        // Any tab value other than library and discover, including the initial movies value, shows
        // the rows.
        when (selectedTab.value) {
            "library" -> MoviesGrid(s, apiService, scope, open)
            "discover" -> MoviesDiscoverTab(apiService) { item, _ -> open(item) }
            else -> MovieRows(s, libraryName, apiService, scope, open)
        }
    }
}

/** The card settings and the highlight states that every card of a library screen shares. */
internal open class LibraryCards(settings: AppSettings) {
    val useSimpleCards = mutableStateOf(settings.useSimpleCards)
    val useGoogleTvCards = mutableStateOf(settings.useGoogleTvCards)
    /**
     * True when either low power mode or the setting that turns off UI animations is on.
     */
    val lowPowerMode = mutableStateOf(settings.lowPowerMode || settings.disableUIAnimations)
    val instantHighlightedItem = mutableStateOf<JellyfinItem?>(null)
    /**
     * Holds the pending delayed highlight, so a newly focused card can cancel it before launching
     * its own.
     */
    val backgroundChangeJob = mutableStateOf<Job?>(null)
    val highlightedItem = mutableStateOf<JellyfinItem?>(null)
}

/** The rows and the grid of one library, with the card settings and the highlight states their cards share. */
private class MoviesLibraryState(settings: AppSettings) : LibraryCards(settings) {
    val continueWatching = mutableStateOf(emptyList<JellyfinItem>())
    val recentlyReleased = mutableStateOf(emptyList<JellyfinItem>())
    val recentlyAdded = mutableStateOf(emptyList<JellyfinItem>())
    val topUnwatched = mutableStateOf(emptyList<JellyfinItem>())
    val recentlyWatched = mutableStateOf(emptyList<JellyfinItem>())
    val favorites = mutableStateOf(emptyList<JellyfinItem>())
    /**
     * Five genre slots: genres[i] is the title of the row whose movies are genreMovies[i].
     */
    val genres = List(5) { mutableStateOf("") }
    val genreMovies = List(5) { mutableStateOf(emptyList<JellyfinItem>()) }
    val libraryItems = mutableStateOf(emptyList<JellyfinItem>())
    val availableGenres = mutableStateOf(emptyList<String>())
    /**
     * Read once when the state is made, as plain values; a later settings change is not seen until
     * a new state is created.
     */
    val cacheLibraryImages = settings.cacheLibraryImages
    val reducePosterResolution = settings.reducePosterResolution
}

/** The category rows, then the five genre rows, in the loader's order; an empty row is left out. */
@Suppress("UNCHECKED_CAST")
@Composable
private fun MovieRows(s: MoviesLibraryState, libraryName: String, api: JellyfinApiService, scope: CoroutineScope, open: (JellyfinItem) -> Unit) {
    // Each card content class takes a click callback of a different shape. These adapters ignore
    // the second argument and only open the item.
    val flag: (JellyfinItem, Boolean) -> Unit = { item, _ -> open(item) }
    val position: (JellyfinItem, Long?) -> Unit = { item, _ -> open(item) }
    val episode: (JellyfinItem, String?) -> Unit = { item, _ -> open(item) }
    // Casts the untyped item back to JellyfinItem, which throws if any other type arrives.
    val any: (Any, Any?) -> Unit = { item, _ -> open(item as JellyfinItem) }
    // A key adapter for the rows whose key classes take an untyped id function; it casts each item
    // to JellyfinItem.
    val id: (Any?) -> Any = { (it as JellyfinItem).id }
    // The state objects themselves are passed, not their values, so each card reads them and
    // recomposes when a setting changes.
    val (simple, googleTv, lowPower) = Triple(s.useSimpleCards, s.useGoogleTvCards, s.lowPowerMode)
    // Index i of titles is the title of the i-th category row below, in the same order.
    val titles = listOf(stringResource(R.string.continue_watching), stringResource(R.string.recently_released_in, libraryName),
        stringResource(R.string.recently_added_in, libraryName), stringResource(R.string.top_unwatched_in, libraryName),
        stringResource(R.string.recently_watched_in, libraryName), stringResource(R.string.favorites_in, libraryName))
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
        // Category rows pass no key, so their title serves as the lazy item key.
        libraryRow(titles[0], s.continueWatching.value) { list ->
            val content = ContinueWatchingMovieCardContent(list, api, flag, scope, simple, googleTv, lowPower, s.instantHighlightedItem, s.backgroundChangeJob, s.highlightedItem)
            // asKey turns the adapter's Any? result into the non-null key type that items
            // requires.
            items(list.size, MovieCardKeyAt({ it.id }, list).asKey(), MovieCardContentTypeAt({ "card" }, list)) { content(this, it) }
        }
        libraryRow(titles[1], s.recentlyReleased.value) { list ->
            val content = RecentlyReleasedMovieCardContent(list, api, flag, scope, simple, googleTv, lowPower, s.instantHighlightedItem, s.backgroundChangeJob, s.highlightedItem)
            items(list.size, RecentlyReleasedMovieKeyAt({ it.id }, list).asKey(), RecentlyReleasedMovieContentTypeAt({ "card" }, list)) { content(this, it) }
        }
        libraryRow(titles[2], s.recentlyAdded.value) { list ->
            val content = RecentlyAddedMovieCardContent(list, api, flag, scope, simple, googleTv, lowPower, s.instantHighlightedItem, s.backgroundChangeJob, s.highlightedItem)
            items(list.size, AddedAndGenreMovieKeyAt(id, list).asKey(), AddedAndGenreMovieContentTypeAt(RecentlyAddedMovieNoContentType(), list)) { content(this, it) }
        }
        libraryRow(titles[3], s.topUnwatched.value) { list ->
            val content = TopUnwatchedMovieCardContent(list, api, position, scope, simple, googleTv, lowPower, s.instantHighlightedItem, s.backgroundChangeJob, s.highlightedItem)
            items(list.size, TopUnwatchedMovieKeyAt(id, list).asKey(), TopUnwatchedMovieContentTypeAt(TopUnwatchedMovieNoContentType, list)) { content(this, it) }
        }
        libraryRow(titles[4], s.recentlyWatched.value) { list ->
            val content = RecentlyWatchedMovieCardContent(list, api, position, scope, simple, googleTv, lowPower, s.instantHighlightedItem, s.backgroundChangeJob, s.highlightedItem)
            items(list.size, RecentlyWatchedMovieKeyAt(id, list).asKey(), RecentlyWatchedMovieContentTypeAt(RecentlyWatchedMovieNoContentType, list)) { content(this, it) }
        }
        libraryRow(titles[5], s.favorites.value) { list ->
            val content = FavoriteMovieCardContent(list, api, position, scope, simple, googleTv, lowPower, s.instantHighlightedItem, s.backgroundChangeJob, s.highlightedItem)
            items(list.size, FavoritesAndGenreMovieKeyAt(id, list), FavoritesAndGenreMovieContentTypeAt(FavoriteMovieNoContentType, list)) { content(this, it) }
        }
        // Genre rows are keyed by slot, because the same genre name could fill two slots and
        // duplicate keys are not allowed.
        libraryRow(s.genres[0].value, s.genreMovies[0].value, "genre0") { list ->
            val content = FirstGenreMovieCardContent(list, api, episode, scope, simple, googleTv, lowPower, s.instantHighlightedItem, s.backgroundChangeJob, s.highlightedItem)
            items(list.size, FirstGenreMovieKeyAt(id, list), FirstGenreMovieContentTypeAt(FirstGenreMovieNoContentType, list)) { content(this, it) }
        }
        libraryRow(s.genres[1].value, s.genreMovies[1].value, "genre1") { list ->
            val content = SecondGenreMovieCardContent(list, api, episode, scope, simple, googleTv, lowPower, s.instantHighlightedItem, s.backgroundChangeJob, s.highlightedItem)
            items(list.size, AddedAndGenreMovieKeyAt(id, list).asKey(), AddedAndGenreMovieContentTypeAt(SecondGenreMovieNoContentType(), list)) { content(this, it) }
        }
        libraryRow(s.genres[2].value, s.genreMovies[2].value, "genre2") { list ->
            val content = ThirdGenreMovieCardContent(list, api, any, scope, simple, googleTv, lowPower, s.instantHighlightedItem as MutableState<Any?>,
                s.backgroundChangeJob as MutableState<Any?>, s.highlightedItem as MutableState<Any?>)
            items(list.size, FavoritesAndGenreMovieKeyAt(id, list), FavoritesAndGenreMovieContentTypeAt(ThirdGenreMovieNoContentType(), list)) { content(this, it) }
        }
        libraryRow(s.genres[3].value, s.genreMovies[3].value, "genre3") { list ->
            items(list.size, MovieCardKeyAt({ it.id }, list).asKey(), MovieCardContentTypeAt({ "card" }, list)) {
                MoviesLibraryItemContent(list, it, api, position, scope, simple, googleTv, lowPower, s.instantHighlightedItem, s.backgroundChangeJob, s.highlightedItem)
            }
        }
        libraryRow(s.genres[4].value, s.genreMovies[4].value, "genre4") { list ->
            val content = DefaultItemCardContent(list, api, episode, scope, simple, googleTv, lowPower, s.instantHighlightedItem,
                s.backgroundChangeJob, s.highlightedItem)
            items(list.size, MoviesLastGenreRowKey({ it.id }, list), MoviesLastGenreRowContentType(FifthGenreMovieNoContentType, list)) { content(this, it) }
        }
    }
}

/**
 * One titled row of cards; an empty row is left out. The row is kept under [key] (a genre row's slot, as two slots may
 * pick one genre), so that it keeps its own scroll when a row appears or goes above it.
 */
internal fun LazyListScope.libraryRow(
    title: String, list: List<JellyfinItem>, key: Any = title, cards: LazyListScope.(List<JellyfinItem>) -> Unit,
) {
    if (list.isEmpty()) return
    item(key = key) {
        Column(Modifier.padding(top = 12.dp)) {
            Text(title, Modifier.padding(start = 24.dp, bottom = 8.dp), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // The cards are laid out 14 dp apart, with 24 dp of padding so the first card lines up
            // with the title.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp), contentPadding = PaddingValues(horizontal = 24.dp)) { cards(list) }
        }
    }
}

/**
 * Every movie of the library, [GRID_COLUMNS] to a row, sorted and filtered by the panel on the left; the letters on
 * the right jump to the first row holding a title of that letter ('#' for the others).
 */
@Composable
private fun MoviesGrid(s: MoviesLibraryState, api: JellyfinApiService, scope: CoroutineScope, open: (JellyfinItem) -> Unit) {
    val context = LocalContext.current
    // Sort, genre and letter state live inside MoviesGrid, so they reset once the grid leaves
    // composition, for example on a switch to another tab.
    var sortType by remember { mutableStateOf(SortType.Alphabetically) }
    var genre by remember { mutableStateOf<String?>(null) }
    val selectedLetter = remember { mutableStateOf<Char?>(null) }
    val showLetterOverlay = remember { mutableStateOf(false) }
    val gridState = rememberLazyListState()
    val items = s.libraryItems.value
    // Recomputed only when the list, the sort or the genre changes. For example, 14 matching
    // movies give chunks of 6, 6 and 2 cards.
    val chunks = remember(items, sortType, genre) { sortedAndFiltered(items, sortType, genre).chunked(GRID_COLUMNS) }
    val letterIndexMap = remember(chunks) {
        val map = mutableMapOf<Char, Int>()
        // getOrPut keeps the first row met for each letter. If "Alien" is in row 0 and "Brave"
        // first appears in row 1, then 'A' maps to 0 and 'B' to 1, and a title like "2012" is
        // filed under '#'.
        chunks.forEachIndexed { row, chunk -> chunk.forEach { map.getOrPut(letterOf(it.name)) { row } } }
        map
    }
    // Twenty-seven entries: '#' first, then A to Z.
    val letters = remember { listOf('#') + ('A'..'Z') }
    // Also runs on first composition, so the grid always starts at the top and returns there after
    // a sort or genre change.
    LaunchedEffect(sortType, genre) { gridState.scrollToItem(0) }
    // Two separate effects on the same key: one scrolls to the letter's row and the other shows
    // and hides the overlay, and a new letter restarts both.
    LaunchedEffect(selectedLetter.value) { LetterScrollJob(letterIndexMap, gridState, selectedLetter).scroll() }
    LaunchedEffect(selectedLetter.value) { LetterOverlayJob(selectedLetter, showLetterOverlay).run() }
    // Preloads posters for the whole list whenever a new list arrives.
    LaunchedEffect(items) {
        PosterPreloadJob(s.cacheLibraryImages, api, items, s.reducePosterResolution, context, s.cacheLibraryImages, Coil.imageLoader(context)).preload()
    }
    // Restarts, cancelling the previous run, each time the first visible row changes, so the
    // preload follows the scroll position.
    LaunchedEffect(items, gridState.firstVisibleItemIndex) {
        VisiblePosterPreloadJob(s.cacheLibraryImages, api, items, gridState, s.reducePosterResolution, context, s.cacheLibraryImages,
            Coil.imageLoader(context)).preload()
    }
    // The card's Boolean argument is ignored; a click only opens the movie.
    val onItemClick: (JellyfinItem, Boolean) -> Unit = { item, _ -> open(item) }
    val rowContent = MoviesLibraryRowContent(chunks, GRID_COLUMNS, api, onItemClick, scope, s.useSimpleCards, s.useGoogleTvCards,
        s.lowPowerMode, s.instantHighlightedItem, s.backgroundChangeJob, s.highlightedItem)
    Box(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxSize()) {
            SortAndGenrePanel(sortType, { sortType = it }, genre, { genre = it }, s.availableGenres.value)
            LazyColumn(Modifier.weight(1f), state = gridState) {
                // Each row is keyed by its first movie's id. chunked never yields an empty chunk,
                // so first() cannot fail here.
                items(chunks.size, LazyKeyAt({ it.first().id }, chunks), LazyContentTypeAt(NullContentType, chunks)) { row ->
                    rowContent(this, row)
                }
            }
            // Gets the letters that have titles, letterIndexMap.keys, so it can mark which ones
            // lead somewhere. Both callbacks set selectedLetter, which drives the two letter
            // effects above.
            val letterItem = MovieAlphabetIndexLetterItem(letters, selectedLetter.value, letterIndexMap.keys,
                { selectedLetter.value = it }, { selectedLetter.value = it })
            LazyColumn(Modifier.width(32.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                items(letters.size, MovieAlphabetIndexKey({ it }, letters), MovieAlphabetIndexContentType(MovieAlphabetIndexNoContentType, letters)) {
                    letterItem(this, it)
                }
            }
        }
        // Drawn over the grid, centred, while LetterOverlayJob keeps showLetterOverlay true for
        // the selected letter.
        if (showLetterOverlay.value) {
            Text(selectedLetter.value?.toString().orEmpty(), Modifier.align(Alignment.Center), color = Color.White, fontSize = 96.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** The letter a title is found under in the alphabet jump: the first of the [name] the grid sorts it by, '#' when that is no letter A to Z. */
internal fun letterOf(name: String): Char = name.firstOrNull()?.uppercaseChar()?.takeIf { it in 'A'..'Z' } ?: '#'

/** The focus callback of [ThirdGenreMovieCardContent] and [ItemContent]: the library's delayed highlight, on its erased states. */
@Suppress("UNCHECKED_CAST")
internal fun ErasedStateHighlightAction(
    item: JellyfinItem, coroutineScope: CoroutineScope, instantHighlightedItem: MutableState<Any?>,
    backgroundChangeJob: MutableState<Any?>, highlightedItem: MutableState<Any?>,
): (Boolean) -> Unit = DelayedHighlightFocusHandler(item, coroutineScope, instantHighlightedItem as MutableState<JellyfinItem?>,
    backgroundChangeJob as MutableState<Job?>, highlightedItem as MutableState<JellyfinItem?>)

// The key adapters of the rows give Any?; the lazy lists take non-null keys.
@Suppress("UNCHECKED_CAST")
private fun Function1<Int, Any?>.asKey() = this as (Int) -> Any

/** The focus action of [ItemCardContent] and [DefaultItemCardContent], which hear no focus flag: the library's delayed highlight. */
internal fun itemHighlightHandler(
    item: JellyfinItem, coroutineScope: CoroutineScope, instantHighlightedItemDelegate: MutableState<JellyfinItem?>,
    backgroundChangeJobDelegate: MutableState<Job?>, highlightedItemDelegate: MutableState<JellyfinItem?>,
) = LibraryCardFocusHandler(item, coroutineScope, instantHighlightedItemDelegate, backgroundChangeJobDelegate,
    highlightedItemDelegate)(true)
