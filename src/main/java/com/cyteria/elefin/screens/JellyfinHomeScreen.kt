/*
 * Builds the signed-in home screen: state flows from a JellyfinRepository feed the rows, and one
 * HomeCards holder carries the card settings and highlight states that every card reads and
 * writes. The settled highlight drives both the hero backdrop and an artwork palette that colours
 * the background. Content loads once on entry and again on every resume after the first. Picking a
 * library that is not movies, shows or music sets selectedLibraryId, which swaps the rows for a
 * five-wide grid that sortedAndFiltered orders and filters. The casts and lambda factories at the
 * end let the generic item-content classes share the same states under erased types.
 */
package com.cyteria.elefin.screens

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.tv.material3.Button
import androidx.tv.material3.Icon
import androidx.tv.material3.IconButton
import androidx.tv.material3.ListItem
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.cyteria.elefin.JellyfinVideoPlayerActivity
import com.cyteria.elefin.R
import com.cyteria.elefin.components.DigitalClock
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyfin.JellyfinRepository
import com.cyteria.elefin.ui.ArtworkPalette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The home screen of the logged-in user: a top bar (home, search, the libraries, refresh, clear cache, settings, the
 * clock), the focused item's title over its backdrop, then the rows (continue watching, next up, recently added and
 * released). A library of another kind than movies, shows or music opens here as a sortable, filterable grid.
 * Back asks before leaving the app.
 */
@Composable
fun JellyfinHomeScreen(
    onMoviesLibrary: (JellyfinItem) -> Unit,
    onTvShowsLibrary: (JellyfinItem) -> Unit,
    onMusic: () -> Unit,
    onSearch: () -> Unit,
    onSettings: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one AppSettings, service and repository for as long as this screen stays
    // composed, so recomposition does not rebuild them or drop the repository's flows.
    val settings = remember { AppSettings(context) }
    val apiService = remember { JellyfinApiService(context) }
    val repository = remember { JellyfinRepository(apiService) }
    // Each collectAsState recomposes the screen when its flow emits, so a row appears as soon as
    // its list becomes non-empty.
    val continueWatching by repository.continueWatching.collectAsState()
    val nextUp by repository.nextUp.collectAsState()
    val recentlyAddedMovies by repository.recentlyAddedMovies.collectAsState()
    val recentlyReleasedMovies by repository.recentlyReleasedMovies.collectAsState()
    val recentlyAddedShows by repository.recentlyAddedShows.collectAsState()
    val recentlyAddedEpisodes by repository.recentlyAddedEpisodes.collectAsState()
    val libraries by repository.libraries.collectAsState()
    val libraryItems by repository.libraryItems.collectAsState()

    // HomeCards is built once, so its mutable states start from the settings as they were on entry
    // and are shared by every row and the grid.
    val cards = remember { HomeCards(apiService, scope, settings) }
    // Null shows the rows. A library id shows the grid, but only while that id is found in
    // libraries (see the find below).
    val selectedLibraryId = remember { mutableStateOf<String?>(null) }
    val isRefreshing = remember { mutableStateOf(false) }
    val currentArtworkPalette = remember { mutableStateOf<ArtworkPalette?>(null) }
    // This is a plain map, not state, so filling it causes no recomposition. It lives as long as
    // the screen and is handed to lookupArtworkPalette on each highlight change.
    val paletteCache = remember { mutableMapOf<String, ArtworkPalette>() }
    var showExitDialog by remember { mutableStateOf(false) }
    // The first ON_RESUME arrives alongside the first composition, and this flag keeps that resume
    // from reloading what the LaunchedEffect below is already fetching.
    var resumedBefore by remember { mutableStateOf(false) }
    val homeFocus = remember { FocusRequester() }

    // Keyed on Unit, this runs once each time the screen enters composition, not on recomposition.
    LaunchedEffect(Unit) {
        homeFocus.requestFocus()  // the screen before (the login) took its focused field away
        fetchHomeContent(repository)
    }
    // Back from a details page or the player: continue watching and next up may have changed.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // Reloads only from the second resume on, because the first call merely sets the flag.
        if (resumedBefore) scope.launch { reloadHomeSections(repository, libraries, selectedLibraryId) }
        resumedBefore = true
    }
    // The settled highlight, which HighlightChangeHandler sets after instantHighlightedItem. It
    // picks the palette and the hero backdrop.
    val highlighted = cards.highlightedItem.value
    // The palette comes from a small primary image, 200 wide, of the settled item. With no
    // highlight the key is empty.
    val paletteUrl = highlighted?.let { apiService.getImageUrl(it.id, "Primary", it.imageTags?.get("Primary"), maxWidth = 200) }.orEmpty()
    // LaunchedEffect cancels a running lookup whenever the URL key changes, so only the newest
    // highlight's palette is written.
    LaunchedEffect(paletteUrl) { lookupArtworkPalette(paletteUrl, paletteCache, cards.highlightedItem, currentArtworkPalette, context) }
    // The handler is off while the dialog shows, so Back then reaches the dialog. Otherwise Back
    // first leaves an open library grid, and only from the rows does it ask to exit.
    BackHandler(enabled = !showExitDialog) {
        if (selectedLibraryId.value != null) selectedLibraryId.value = null else showExitDialog = true
    }

    // Movies, tvshows and music go to their own screens through the callbacks. Any other
    // collectionType, null included, opens as a grid on this screen.
    val openLibrary: (JellyfinItem) -> Unit = { library ->
        when (library.collectionType) {
            "movies" -> onMoviesLibrary(library)
            "tvshows" -> onTvShowsLibrary(library)
            "music" -> onMusic()
            else -> {
                // The grid replaces the rows as soon as this id matches a loaded library, while
                // its items load in the background.
                selectedLibraryId.value = library.id
                scope.launch { loadHomeSections(repository, libraries, selectedLibraryId) }
            }
        }
    }
    // isRefreshing guards against a second press while a refresh runs. It is set here and handed
    // to ManualRefreshJob, and nothing in this function clears it.
    val refresh: () -> Unit = {
        if (!isRefreshing.value) {
            isRefreshing.value = true
            scope.launch {
                // The cache is cleared on the IO dispatcher, and only then is the key bumped. Each
                // card's request is remembered by imageRefreshKey, so the bump rebuilds the
                // requests after the old files are gone.
                withContext(Dispatchers.IO) { clearImageCache(context) }
                cards.imageRefreshKey.value++
                ManualRefreshJob(repository, context, isRefreshing).refresh()
            }
        }
    }
    // Unlike refresh, there is no guard against repeated presses and no reload of the rows. It
    // clears with clearImageCaches and then forces the images to load again.
    val clearCache: () -> Unit = {
        scope.launch {
            withContext(Dispatchers.IO) { clearImageCaches(context) }
            cards.imageRefreshKey.value++
            Toast.makeText(context, R.string.toast_cache_cleared, Toast.LENGTH_SHORT).show()
        }
    }

    // Until a palette is found for the highlighted item, a fixed dark colour fills the background.
    Column(Modifier.fillMaxSize().background(currentArtworkPalette.value?.background ?: Color(0xFF121212))) {
        Row(Modifier.fillMaxWidth().padding(start = 24.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) leaves the clock its own width, and the horizontal scroll lets many
            // library buttons overflow without pushing the clock out.
            Row(Modifier.weight(1f).horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
                // Home closes the grid. Its FocusRequester is also the one the first
                // LaunchedEffect asks for focus.
                IconButton({ selectedLibraryId.value = null }, Modifier.focusRequester(homeFocus), content = homeIconButtonContent)
                IconButton(onClick = onSearch, content = searchIconButtonContent)
                spacerContent()
                // One button per loaded library, in the repository's order, each sent through
                // openLibrary.
                for (library in libraries) {
                    Button(onClick = { openLibrary(library) }, modifier = Modifier.padding(end = 8.dp)) { Text(library.name) }
                }
                spacerContent()
                IconButton(onClick = refresh) {
                    // The icon's description switches to the refreshing string while the guard
                    // flag is set.
                    Icon(Icons.Default.Refresh, stringResource(if (isRefreshing.value) R.string.refreshing else R.string.refresh))
                }
                IconButton(onClick = clearCache) { Icon(Icons.Default.Delete, stringResource(R.string.pref_clear_cache_title)) }
                IconButton(onClick = onSettings, content = settingsIconButtonContent)
            }
            DigitalClock(Modifier.padding(start = 12.dp), use24HourFormat = settings.use24HourClock)
        }
        // The hero's text follows the instant highlight, so it changes at once, while its backdrop
        // follows the settled one.
        HomeHero(cards.instantHighlightedItem.value, highlighted, apiService)
        // A selected id that matches no loaded library falls back to the rows.
        val library = libraries.find { it.id == selectedLibraryId.value }
        if (library != null) {
            LibraryGrid(libraryItems, cards)
        } else {
            // Playback starts at the given position with the subtitle preference stored for that
            // item.
            val play: (JellyfinItem, Long) -> Unit = { item, positionMs ->
                context.startActivity(JellyfinVideoPlayerActivity.createIntent(context, item.id, positionMs, settings.getSubtitlePreference(item.id)))
            }
            // The second argument, an episode id, is ignored here, so every card opens the details
            // of the item itself.
            val open: (JellyfinItem, String?) -> Unit = { item, _ -> OpenDetailsAction(item, context)() }
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
                // Rows are added in this fixed order, and homeRow adds nothing for an empty list.
                homeRow(R.string.continue_watching, continueWatching) { list ->
                    val content = JellyfinProgressCardItemContent(list, apiService, play, scope, cards.useSimpleCards,
                        cards.useGoogleTvCards, cards.lowPowerMode, cards.instantHighlightedItem, cards.originalEpisodeItem,
                        cards.backgroundChangeJob, cards.highlightedItem, cards.imageRefreshKey)
                    // Cards are keyed by item id so that focus and card state follow the item when
                    // the list changes. LazyRow requires these keys to be unique within a row.
                    items(list.size, HomeRowItemKey({ it.id }, list), HomeRowContentType(NullHomeRowContentType, list)) { content(this, it) }
                }
                // Next up uses the default card content, which also gets the image cache and
                // resolution settings that continue watching does not.
                homeRow(R.string.next_up, nextUp) { list ->
                    val content = DefaultJellyfinHomeCardItemContent(list, apiService, play, scope, cards.cacheLibraryImages,
                        cards.reducePosterResolution, cards.useSimpleCards, cards.useGoogleTvCards, cards.lowPowerMode,
                        cards.instantHighlightedItem, cards.originalEpisodeItem, cards.backgroundChangeJob, cards.highlightedItem,
                        cards.imageRefreshKey)
                    items(list.size, HomeRowItemKey({ it.id }, list), DefaultJellyfinItemContentType(NullHomeRowContentType, list)) { content(this, it) }
                }
                homeRow(R.string.recently_added_movies, recentlyAddedMovies) { list -> posterRow(list, open, cards) }
                // Shows go through SeriesItemContent, which takes its states as
                // MutableState<Any?>, hence the erased() casts and the adapter casts on the key
                // and content-type functions.
                homeRow(R.string.recently_added_shows, recentlyAddedShows) { list ->
                    items(list.size, HomeSeriesRowKeyAt({ (it as JellyfinItem).id }, list).asKey(),
                        HomeSeriesRowContentTypeAt(HomeSeriesRowNoContentType, list).asContentType(),
                        SeriesItemContent(list, apiService, open, scope, cards.cacheLibraryImages, cards.reducePosterResolution,
                            cards.useSimpleCards.erased(), cards.useGoogleTvCards.erased(), cards.lowPowerMode.erased(),
                            cards.instantHighlightedItem.erased(), cards.originalEpisodeItem.erased(), cards.backgroundChangeJob.erased(),
                            cards.highlightedItem.erased(), cards.imageRefreshKey.erased()).asItemContent())
                }
                // Episodes get the context instead of the play callback, so their click is handled
                // inside the item content.
                homeRow(R.string.recently_added_episodes, recentlyAddedEpisodes) { list ->
                    val content = JellyfinHomeCardItemContent(list, apiService, context, scope, cards.cacheLibraryImages,
                        cards.reducePosterResolution, cards.useSimpleCards, cards.useGoogleTvCards, cards.lowPowerMode,
                        cards.instantHighlightedItem, cards.originalEpisodeItem, cards.backgroundChangeJob, cards.highlightedItem,
                        cards.imageRefreshKey)
                    items(list.size, HomeRowItemKey({ it.id }, list), DefaultJellyfinItemContentType(NullHomeRowContentType, list)) { content(this, it) }
                }
                homeRow(R.string.recently_released_movies, recentlyReleasedMovies) { list -> posterRow(list, open, cards) }
            }
        }
    }

    // Confirming finishes the host Activity. If the context is not an Activity, the button does
    // nothing, and only Cancel or dismissing closes the dialog.
    if (showExitDialog) {
        AlertDialog(
            onDismissRequest = { showExitDialog = false },
            title = { Text(stringResource(R.string.exit_app)) },
            text = { Text(stringResource(R.string.exit_app_confirm)) },
            confirmButton = { Button(onClick = { (context as? Activity)?.finish() }, content = exitButtonLabel) },
            dismissButton = { Button(onClick = { showExitDialog = false }, content = cancelButtonLabel) },
        )
    }
}

/** What every home card shares: the server, the card settings, the image refresh key and the highlight states. */
private class HomeCards(val apiService: JellyfinApiService, val scope: CoroutineScope, settings: AppSettings) {
    /**
     * These two are plain values read once, while the states below can be read and written by the
     * cards.
     */
    val cacheLibraryImages = settings.cacheLibraryImages
    val reducePosterResolution = settings.reducePosterResolution
    val disableUIAnimations = mutableStateOf(settings.disableUIAnimations)
    val useSimpleCards = mutableStateOf(settings.useSimpleCards)
    val useGoogleTvCards = mutableStateOf(settings.useGoogleTvCards)
    val lowPowerMode = mutableStateOf(settings.lowPowerMode)
    /**
     * The refresh and clear-cache actions increment this, and the cards rebuild their image
     * requests when it changes.
     */
    val imageRefreshKey = mutableStateOf(0L)
    /**
     * HighlightChangeHandler receives the four highlight states below. The instant one feeds the
     * hero text, the settled one feeds the backdrop and palette, and backgroundChangeJob holds the
     * pending change between the two.
     */
    val instantHighlightedItem = mutableStateOf<JellyfinItem?>(null)
    val originalEpisodeItem = mutableStateOf<JellyfinItem?>(null)
    val backgroundChangeJob = mutableStateOf<Job?>(null)
    val highlightedItem = mutableStateOf<JellyfinItem?>(null)
}

/** One titled row of cards; an empty row is left out. Rows go by position, so a row that appears on top shows. */
private fun LazyListScope.homeRow(title: Int, list: List<JellyfinItem>, cards: LazyListScope.(List<JellyfinItem>) -> Unit) {
    // An empty list returns before any item is added, so the row's title does not show either.
    if (list.isEmpty()) return
    // The whole row, title and cards, is one item of the outer LazyColumn, and the inner LazyRow
    // scrolls sideways on its own.
    item {
        Column(Modifier.padding(top = 12.dp)) {
            Text(stringResource(title), Modifier.padding(start = 24.dp, bottom = 8.dp), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp), contentPadding = PaddingValues(horizontal = 24.dp)) { cards(list) }
        }
    }
}

/**
 * Both movie rows use poster cards that open the details page through open. The key and
 * content-type adapters take the index as Any? and are cast to the signatures items expects.
 */
private fun LazyListScope.posterRow(list: List<JellyfinItem>, open: (JellyfinItem, String?) -> Unit, cards: HomeCards) =
    items(list.size, HomePosterRowKeyAt({ (it as JellyfinItem).id }, list).asKey(), HomePosterRowContentTypeAt(HomePosterRowNoContentType, list).asContentType(),
        PosterItemContent(list, cards.apiService, open, cards.scope, cards.cacheLibraryImages, cards.reducePosterResolution,
            cards.useSimpleCards.erased(), cards.useGoogleTvCards.erased(), cards.lowPowerMode.erased(),
            cards.instantHighlightedItem.erased(), cards.originalEpisodeItem.erased(), cards.backgroundChangeJob.erased(),
            cards.highlightedItem.erased(), cards.imageRefreshKey.erased()).asItemContent())

/** The focused item's name and facts, over the backdrop of the item the highlight settled on. */
@Composable
internal fun HomeHero(item: JellyfinItem?, backdropItem: JellyfinItem?, apiService: JellyfinApiService) {
    val context = LocalContext.current
    // The height is fixed at 96 dp with or without an item, so the rows below do not shift as the
    // highlight appears or changes.
    Box(Modifier.fillMaxWidth().height(96.dp)) {
        if (backdropItem != null) {
            // The backdrop loads at up to 1280 wide with the server's headers and is drawn at 40 %
            // opacity so the white text stays readable.
            AsyncImage(
                ImageRequest.Builder(context).data(apiService.getImageUrl(backdropItem.id, "Backdrop", maxWidth = 1280))
                    .headers(apiService.getImageRequestHeaders()).build(),
                contentDescription = null, contentScale = ContentScale.Crop, alpha = 0.4f, modifier = Modifier.fillMaxSize(),
            )
        }
        if (item != null) {
            Column(Modifier.padding(horizontal = 24.dp, vertical = 8.dp)) {
                Text(item.name, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Null facts are dropped. A movie from 2019 with genres Drama, Crime, Mystery and
                // Thriller shows "2019 · Drama, Crime, Mystery".
                val facts = listOfNotNull(item.seriesName, item.productionYear?.toString(), item.genres?.take(3)?.joinToString(", "))
                Text(facts.joinToString(" · "), color = Color.LightGray, fontSize = 12.sp, maxLines = 1)
                Text(item.overview.orEmpty(), color = Color.LightGray, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** The selected library's movies and series, five to a row, with the sort and genre panel on the left. */
@Composable
private fun LibraryGrid(items: List<JellyfinItem>, cards: HomeCards) {
    val context = LocalContext.current
    // Sort and genre live in remember, so they reset to alphabetical and all genres whenever the
    // grid leaves composition.
    var sortType by remember { mutableStateOf(SortType.Alphabetically) }
    var genre by remember { mutableStateOf<String?>(null) }
    // The genre list is the sorted, distinct union of all items' genres, recomputed only when the
    // items change.
    val genres = remember(items) { items.flatMap { it.genres.orEmpty() }.distinct().sorted() }
    // chunked(5) turns twelve items into rows of 5, 5 and 2, recomputed when the items, the sort
    // or the genre change.
    val chunks = remember(items, sortType, genre) { sortedAndFiltered(items, sortType, genre).chunked(5) }
    Row(Modifier.fillMaxSize()) {
        SortAndGenrePanel(sortType, { sortType = it }, genre, { genre = it }, genres)
        LazyColumn(Modifier.weight(1f)) {
            // Each grid row is keyed by its first item's id, so a list whose first chunk is empty
            // would fail. chunked never yields an empty chunk.
            items(chunks.size, LibraryGridRowKey({ it.first().id }, chunks),
                LibraryGridRowContentType(nullItemContentType, chunks)) { row ->
                JellyfinHomeScreenItemContent(chunks, 5, cards.apiService, context, cards.scope, cards.cacheLibraryImages,
                    cards.reducePosterResolution, cards.disableUIAnimations, cards.useSimpleCards, cards.useGoogleTvCards,
                    cards.lowPowerMode, cards.instantHighlightedItem, cards.originalEpisodeItem, cards.backgroundChangeJob,
                    cards.highlightedItem, cards.imageRefreshKey)(this, row)
            }
        }
    }
}

/** The items of [genre] (all of them for null) in [sortType]'s order. */
internal fun sortedAndFiltered(items: List<JellyfinItem>, sortType: SortType, genre: String?): List<JellyfinItem> =
    items.filter { genre == null || genre in it.genres.orEmpty() }.sortedWith(
        when (sortType) {
            // Lowercasing keeps "alien" and "Avatar" from being split by case.
            SortType.Alphabetically -> compareBy { it.name.lowercase() }
            // Both date sorts are newest first. compareByDescending treats a null value as the
            // smallest, so items without a date come last.
            SortType.DateAdded -> compareByDescending { it.dateCreated }
            SortType.DateReleased -> compareByDescending { it.premiereDate }
        }
    )

/** The sort orders, then the genres, beside a library grid. */
@Composable
internal fun SortAndGenrePanel(
    sortType: SortType, onSort: (SortType) -> Unit, genre: String?, onGenre: (String?) -> Unit, genres: List<String>,
) = LazyColumn(Modifier.width(180.dp).padding(start = 16.dp)) {
    // Headers and labels are shared composable values, so each list item only picks which one to
    // show.
    item(content = sortByHeader)
    for ((type, label) in listOf(SortType.Alphabetically to alphabeticallyLabel, SortType.DateAdded to dateAddedLabel,
        SortType.DateReleased to dateReleasedLabel)) {
        // The three sort orders are listed in a fixed order, and the one equal to sortType is
        // marked selected.
        item { ListItem(selected = sortType == type, onClick = { onSort(type) }, headlineContent = label) }
    }
    item(content = filterGenreHeader)
    // "All genres" is selected when genre is null, and choosing it passes null, which
    // sortedAndFiltered reads as no filter.
    item { ListItem(selected = genre == null, onClick = { onGenre(null) }, headlineContent = allGenresLabel) }
    // One item per genre name, selected when it equals the current genre.
    items(genres) { name -> ListItem(selected = genre == name, onClick = { onGenre(name) }, headlineContent = { Text(name) }) }
}

// The compiler-lowered item lambdas (PosterItemContent, SeriesItemContent) and their key adapters keep erased types.
@Suppress("UNCHECKED_CAST")
private fun <T> MutableState<T>.erased() = this as MutableState<Any?>
/**
 * These casts change only the static type. The objects remain Function1 taking Any?, so an adapter
 * such as HomeSeriesRowKeyAt receives the boxed Int index and reads it through Number.
 */
@Suppress("UNCHECKED_CAST")
private fun Function1<Any?, Any?>.asKey() = this as (Int) -> Any
@Suppress("UNCHECKED_CAST")
private fun Function1<Any?, Any?>.asContentType() = this as (Int) -> Any?
@Suppress("UNCHECKED_CAST")
private fun Function4<LazyItemScope, Int, *, Int, Unit>.asItemContent() = this as @Composable LazyItemScope.(Int) -> Unit

/** The click of a poster or series card: the item, and no episode to open on. */
internal fun itemClickLambda(onItemClick: (JellyfinItem, String?) -> Unit, item: JellyfinItem): () -> Unit = { onItemClick(item, null) }
/**
 * Series cards click exactly like poster cards, with the item and no episode.
 */
internal fun seriesItemClickLambda(onItemClick: (JellyfinItem, String?) -> Unit, item: JellyfinItem) = itemClickLambda(onItemClick, item)

/** The focus callback of a poster or series card: the home screen's delayed highlight, on the erased states. */
@Suppress("UNCHECKED_CAST")
internal fun itemFocusLambda(
    item: JellyfinItem, coroutineScope: CoroutineScope, instantHighlightedItem: MutableState<Any?>,
    originalEpisodeItem: MutableState<Any?>, backgroundChangeJob: MutableState<Any?>, highlightedItem: MutableState<Any?>,
): (Any?) -> Unit {
    // The erased states are cast back to their real types, which holds because every caller passes
    // the HomeCards states.
    val handler = HighlightChangeHandler(item, coroutineScope, instantHighlightedItem as MutableState<JellyfinItem?>,
        originalEpisodeItem as MutableState<JellyfinItem?>, backgroundChangeJob as MutableState<Job?>, highlightedItem as MutableState<JellyfinItem?>)
    // The focus value arrives as Any? and must be a Boolean, or the cast throws.
    return { handler(it as Boolean) }
}
internal fun seriesItemFocusLambda(
    item: JellyfinItem, coroutineScope: CoroutineScope, instantHighlightedItem: MutableState<Any?>,
    originalEpisodeItem: MutableState<Any?>, backgroundChangeJob: MutableState<Any?>, highlightedItem: MutableState<Any?>,
) = itemFocusLambda(item, coroutineScope, instantHighlightedItem, originalEpisodeItem, backgroundChangeJob, highlightedItem)

/** The image refresh key the lowered cards read. */
internal fun currentImageRefreshKey(imageRefreshKey: MutableState<Any?>): Long = imageRefreshKey.value as Long
