/*
 * Builds a TV-shows library screen with three tabs below a hero: recommendation rows, an
 * alphabet-indexed grid of every series, and discover. ShowRows holds the per-library row and
 * genre states. loadTvShowsLibrary fills them on the first launch for a library id, its second
 * overload reloads them on each resume after the first, and TvManualRefresh reloads them when
 * refresh is pressed. ShowCards carries the card settings and highlight states handed to every
 * card content. A change of instantHighlightedItem starts a details fetch whose result the hero
 * shows.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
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
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.cyteria.elefin.MovieDetailsActivity
import com.cyteria.elefin.R
import com.cyteria.elefin.SeriesDetailsActivity
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The genre names a TV library's genre rows prefer (the TV genres of TMDB). */
private val TV_GENRES = listOf(
    "Action & Adventure", "Animation", "Comedy", "Crime", "Documentary", "Drama", "Family", "Kids", "Mystery", "News",
    "Reality", "Sci-Fi & Fantasy", "Soap", "Talk", "War & Politics", "Western",
)

/** The tabs: the recommended rows and the whole library. */
private val TABS = listOf("recommendations" to R.string.tvshows_library_recommendations, "library" to R.string.tvshows_library_library,
    "discover" to R.string.tvshows_library_discover)

/**
 * A TV-shows library: continue watching (episodes), recently released episodes, recently added, start watching, top
 * rated and five genre rows picked from the library's genres; the library tab holds every series, five to a row, with
 * an alphabet jump beside it. Focus moves the highlight; refresh picks new genres and reloads the rows. A click opens
 * a show's series details, any other item (an episode) its details page.
 */
@Composable
fun TvShowsLibraryScreen(libraryId: String, libraryName: String = libraryId) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val settings = remember { AppSettings(context) }
    val apiService = remember { JellyfinApiService(context) }
    // Remembered without a key, so the card settings and highlight states outlive a change of
    // library.
    val cards = remember { ShowCards(apiService, scope, settings) }
    // Keyed on libraryId, so another library starts from empty rows; the other remembered objects
    // are kept.
    val rows = remember(libraryId) { ShowRows() }
    // Holds a tab key from TABS, starting at recommendations.
    val selectedTab = remember { mutableStateOf(TABS.first().first) }
    val isRefreshing = remember { mutableStateOf(false) }
    val instantHighlightedItemDetails = remember { mutableStateOf<JellyfinItem?>(null) }
    // False until the first ON_RESUME, which only sets it.
    var resumedBefore by remember { mutableStateOf(false) }
    val tabFocus = remember { FocusRequester() }

    // The first tab button carries tabFocus and is already composed when this effect runs, so
    // focus starts on the tab row while the rows load.
    LaunchedEffect(libraryId) {
        tabFocus.requestFocus()
        // The first load gets TV_GENRES, availableGenres and the highlight states; the resume
        // reload below receives none of these.
        loadTvShowsLibrary(libraryName, libraryId, apiService, TV_GENRES, rows.availableGenres, rows.genre1, rows.genre2,
            rows.genre3, rows.genre4, rows.genre5, settings, rows.continueWatchingEpisodes, rows.recentlyReleasedEpisodes,
            rows.recentlyAddedShows, rows.startWatchingShows, rows.topRatedShows, rows.genreShows1, rows.genreShows2,
            rows.genreShows3, rows.genreShows4, rows.genreShows5, rows.libraryItems, cards.highlightedItem, cards.instantHighlightedItem)
    }
    // Back from a series or the player: continue watching may have changed.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // The first resume arrives together with the initial load above, so only later resumes
        // reload.
        if (resumedBefore) scope.launch {
            // This overload also receives selectedTab.
            loadTvShowsLibrary(apiService, libraryId, settings, rows.continueWatchingEpisodes, rows.recentlyReleasedEpisodes,
                rows.recentlyAddedShows, rows.startWatchingShows, rows.topRatedShows, rows.genre1, rows.genreShows1, rows.genre2,
                rows.genreShows2, rows.genre3, rows.genreShows3, rows.genre4, rows.genreShows4, rows.genre5, rows.genreShows5,
                selectedTab, rows.libraryItems)
        }
        // Set after the check, so the first resume only arms later reloads.
        resumedBefore = true
    }
    val instant = cards.instantHighlightedItem.value
    // A new highlighted item restarts the effect, which cancels the fetch for the previous one;
    // null fetches nothing.
    LaunchedEffect(instant) { if (instant != null) fetchInstantHighlightDetails(apiService, instant, instantHighlightedItemDetails) }

    // isRefreshing guards against overlapping refreshes. It is set here and handed to
    // TvManualRefresh, and presses do nothing until it is false again.
    val refresh: () -> Unit = {
        if (!isRefreshing.value) {
            isRefreshing.value = true
            scope.launch {
                // Builds the refresh with every row and genre state, then invokes it at once
                // inside the launched coroutine.
                TvManualRefresh(TV_GENRES, context, rows.availableGenres, rows.genre1, rows.genre2, rows.genre3, rows.genre4,
                    rows.genre5, apiService, libraryId, settings, rows.continueWatchingEpisodes, rows.recentlyReleasedEpisodes,
                    rows.recentlyAddedShows, rows.startWatchingShows, rows.topRatedShows, rows.genreShows1, rows.genreShows2,
                    rows.genreShows3, rows.genreShows4, rows.genreShows5, rows.libraryItems, isRefreshing)()
            }
        }
    }
    // A series opens its seasons; any other item (an episode of continue watching) opens as OpenDetailsAction does.
    val open: (JellyfinItem, Boolean) -> Unit = { item, fromHome ->
        context.startActivity(
            if (item.type == "Series") SeriesDetailsActivity.createIntent(context, item, fromHome)
            else MovieDetailsActivity.createIntent(context, item, fromHome)
        )
    }

    Column(Modifier.fillMaxSize().background(Color(0xFF121212))) {
        Row(Modifier.fillMaxWidth().padding(start = 24.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // withIndex lets only the first button take tabFocus.
            for ((index, tab) in TABS.withIndex()) {
                // A press selects this tab's key, and the selected tab's label is bold.
                Button(
                    onClick = { selectedTab.value = tab.first },
                    modifier = Modifier.padding(end = 8.dp).then(if (index == 0) Modifier.focusRequester(tabFocus) else Modifier),
                ) { Text(stringResource(tab.second), fontWeight = if (selectedTab.value == tab.first) FontWeight.Bold else FontWeight.Normal) }
            }
            // The description switches to the refreshing text while a refresh runs.
            IconButton(onClick = refresh) {
                Icon(Icons.Default.Refresh, stringResource(if (isRefreshing.value) R.string.refreshing else R.string.refresh))
            }
        }
        // Fetched details are used only when their id matches the current instant item. Say focus
        // moves from A to B while A's details are still held: the hero gets B itself until B's
        // details arrive.
        HomeHero(instantHighlightedItemDetails.value?.takeIf { it.id == instant?.id } ?: instant, cards.highlightedItem.value, apiService)
        // Any key besides library and discover, including the initial recommendations, shows the
        // rows.
        when (selectedTab.value) {
            "library" -> SeriesGrid(rows.libraryItems.value, cards) { item -> open(item, false) }
            "discover" -> TvShowsDiscoverTab(apiService) { item, _ -> open(item, false) }
            else -> {
                // The titles are indexed by row below, so this order must match the five fixed
                // rows.
                val titles = listOf(R.string.continue_watching, R.string.recently_released_episodes, R.string.recently_added_shows,
                    R.string.start_watching, R.string.top_rated_tv_shows).map { stringResource(it) }
                // Both adapters drop their second argument and open with fromHome false. clickAny
                // casts its item, so that item must be a JellyfinItem.
                val clickAny: (Any?, Any?) -> Unit = { item, _ -> open(item as JellyfinItem, false) }
                val clickWithEpisode: (JellyfinItem, String?) -> Unit = { item, _ -> open(item, false) }
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
                    // Each row pairs its own card content with key and content-type helpers over
                    // the same list. Keys are item ids, and a lazy list rejects a key used twice,
                    // so ids must be unique within a row.
                    libraryRow(titles[0], rows.continueWatchingEpisodes.value) { list ->
                        val content = ContinueWatchingEpisodeCardContent(list, apiService, open, scope, cards.useSimpleCards, cards.useGoogleTvCards,
                            cards.lowPowerMode, cards.instantHighlightedItem, cards.backgroundChangeJob, cards.highlightedItem)
                        // Episode rows take open directly, with its fromHome flag.
                        items(list.size, ContinueWatchingEpisodeKeyAt({ it.id }, list), ContinueWatchingEpisodeContentTypeAt(ContinueWatchingEpisodeNoContentType, list)) { content(this, it) }
                    }
                    libraryRow(titles[1], rows.recentlyReleasedEpisodes.value) { list ->
                        val content = RecentlyReleasedEpisodeCardContent(list, apiService, open, scope, cards.useSimpleCards, cards.useGoogleTvCards,
                            cards.lowPowerMode, cards.instantHighlightedItem, cards.backgroundChangeJob, cards.highlightedItem)
                        items(list.size, RecentlyReleasedEpisodeKeyAt({ it.id }, list), RecentlyReleasedEpisodeContentTypeAt(RecentlyReleasedEpisodeNoContentType, list)) { content(this, it) }
                    }
                    // From here on, show rows take clickAny or clickWithEpisode instead of open.
                    libraryRow(titles[2], rows.recentlyAddedShows.value) { list ->
                        val content = RecentlyAddedShowCardContent(list, apiService, clickAny, scope, cards.useSimpleCards, cards.useGoogleTvCards,
                            cards.lowPowerMode, cards.instantHighlightedItem, cards.backgroundChangeJob, cards.highlightedItem)
                        items(list.size, RecentlyAddedShowKeyAt({ it.id }, list), RecentlyAddedShowContentTypeAt(RecentlyAddedShowNoContentType, list)) { content(this, it) }
                    }
                    libraryRow(titles[3], rows.startWatchingShows.value) { list ->
                        val content = StartWatchingShowCardContent(list, apiService, clickAny, scope, cards.useSimpleCards, cards.useGoogleTvCards,
                            cards.lowPowerMode, cards.instantHighlightedItem, cards.backgroundChangeJob, cards.highlightedItem)
                        // This key helper hands items over as Any?, hence the cast back to
                        // JellyfinItem.
                        items(list.size, StartWatchingShowKeyAt({ (it as JellyfinItem).id }, list), StartWatchingShowContentTypeAt(StartWatchingShowNoContentType, list)) { content(this, it) }
                    }
                    libraryRow(titles[4], rows.topRatedShows.value) { list ->
                        val content = TopRatedShowCardContent(list, apiService, clickAny, scope, cards.useSimpleCards, cards.useGoogleTvCards,
                            cards.lowPowerMode, cards.instantHighlightedItem, cards.backgroundChangeJob, cards.highlightedItem)
                        items(list.size, TopRatedShowKeyAt({ (it as JellyfinItem).id }, list), TopRatedShowContentTypeAt(TopRatedShowNoContentType, list)) { content(this, it) }
                    }
                    // The first three genre rows share one loop. Its index n gives their third
                    // libraryRow argument, genre0 to genre2, and the fourth and fifth rows below
                    // continue with genre3 and genre4.
                    val genreRows = listOf(rows.genre1 to rows.genreShows1, rows.genre2 to rows.genreShows2, rows.genre3 to rows.genreShows3)
                    for ((n, genreRow) in genreRows.withIndex()) libraryRow(genreRow.first.value, genreRow.second.value, "genre$n") { list ->
                        val key = if (n == 2) ThirdGenreShowKeyAt({ it.id }, list) else FirstTwoGenresShowKeyAt({ it.id }, list)
                        val type = if (n == 2) ThirdGenreShowContentTypeAt(ThirdGenreShowNoContentType, list)
                            else FirstTwoGenresShowContentTypeAt(FirstTwoGenresShowNoContentType, list)
                        items(list.size, key, type) {
                            // The card content is picked by n and built inside each item's lambda,
                            // so every composed card builds its own.
                            when (n) {
                                0 -> FirstGenreShowCardContent(list, apiService, clickWithEpisode, scope, cards.useSimpleCards, cards.useGoogleTvCards,
                                    cards.lowPowerMode, cards.instantHighlightedItem, cards.backgroundChangeJob, cards.highlightedItem)(this, it)
                                1 -> SecondGenreShowCardContent(list, apiService, clickWithEpisode, scope, cards.useSimpleCards, cards.useGoogleTvCards,
                                    cards.lowPowerMode, cards.instantHighlightedItem, cards.backgroundChangeJob, cards.highlightedItem)(this, it)
                                else -> ThirdGenreShowCardContent(list, apiService, clickWithEpisode, scope, cards.useSimpleCards, cards.useGoogleTvCards,
                                    cards.lowPowerMode, cards.instantHighlightedItem, cards.backgroundChangeJob, cards.highlightedItem)(this, it)
                            }
                        }
                    }
                    // The fourth genre row uses ItemCardContent with its own key and content-type
                    // classes.
                    libraryRow(rows.genre4.value, rows.genreShows4.value, "genre3") { list ->
                        val content = ItemCardContent(list, apiService, clickWithEpisode, scope, cards.useSimpleCards, cards.useGoogleTvCards,
                            cards.lowPowerMode, cards.instantHighlightedItem, cards.backgroundChangeJob, cards.highlightedItem)
                        items(list.size, TvShowsFourthGenreRowKey({ it.id }, list), TvShowsFourthGenreRowContentType(FourthGenreShowNoContentType, list)) { content(this, it) }
                    }
                    // ItemContent takes states typed MutableState<Any?>, so the highlight states
                    // pass through erased().
                    libraryRow(rows.genre5.value, rows.genreShows5.value, "genre4") { list ->
                        val content = ItemContent(list, apiService, clickAny, scope, cards.useSimpleCards, cards.useGoogleTvCards,
                            cards.lowPowerMode, cards.instantHighlightedItem.erased(), cards.backgroundChangeJob.erased(),
                            cards.highlightedItem.erased())
                        items(list.size, ItemKey({ (it as JellyfinItem).id }, list), ItemContentType(FifthGenreShowNoContentType, list)) { content(this, it) }
                    }
                }
            }
        }
    }
}

/** What every card of the screen shares: the server, the card settings and the highlight states. */
private class ShowCards(val apiService: JellyfinApiService, val scope: CoroutineScope, settings: AppSettings) : LibraryCards(settings)

/** The rows of one library, the genres they show and the library's genres. */
private class ShowRows {
    /**
     * Each list starts empty and is filled by the loads and the refresh above.
     */
    val continueWatchingEpisodes = mutableStateOf(emptyList<JellyfinItem>())
    val recentlyReleasedEpisodes = mutableStateOf(emptyList<JellyfinItem>())
    val recentlyAddedShows = mutableStateOf(emptyList<JellyfinItem>())
    val startWatchingShows = mutableStateOf(emptyList<JellyfinItem>())
    val topRatedShows = mutableStateOf(emptyList<JellyfinItem>())
    /**
     * genreShows1 to genreShows5 hold the shows for genre1 to genre5, which serve as their titles.
     */
    val genreShows1 = mutableStateOf(emptyList<JellyfinItem>())
    val genreShows2 = mutableStateOf(emptyList<JellyfinItem>())
    val genreShows3 = mutableStateOf(emptyList<JellyfinItem>())
    val genreShows4 = mutableStateOf(emptyList<JellyfinItem>())
    val genreShows5 = mutableStateOf(emptyList<JellyfinItem>())
    /**
     * Every series; these feed the library tab's grid.
     */
    val libraryItems = mutableStateOf(emptyList<JellyfinItem>())
    val availableGenres = mutableStateOf(emptyList<String>())
    /**
     * The genre names used as genre row titles, blank until a load picks them.
     */
    val genre1 = mutableStateOf("")
    val genre2 = mutableStateOf("")
    val genre3 = mutableStateOf("")
    val genre4 = mutableStateOf("")
    val genre5 = mutableStateOf("")
}

/** Every series of the library, five to a row, with the letters beside it: a letter jumps to its first row. */
@Composable
private fun SeriesGrid(items: List<JellyfinItem>, cards: ShowCards, open: (JellyfinItem) -> Unit) {
    val columns = 5
    // Recomputed only when items change; for example, 12 series give rows of 5, 5 and 2.
    val chunks = remember(items) { items.chunked(columns) }
    // Maps each letter to the first row, in list order, that holds a series whose sortName (or
    // name, when sortName is null) letterOf maps to that letter. distinctBy keeps that first row,
    // so a letter seen in rows 0 and 3 maps to 0.
    val letterIndexMap = remember(chunks) {
        chunks.withIndex().flatMap { (row, list) -> list.map { letterOf(it.sortName ?: it.name) to row } }.distinctBy { it.first }.toMap()
    }
    // The '#' entry and A to Z, 27 entries in all.
    val letters = remember { listOf('#') + ('A'..'Z') }
    val selectedLetter = remember { mutableStateOf<Char?>(null) }
    val gridState = rememberLazyListState()
    // Each new selection reruns the scroll with the map and the grid's list state.
    LaunchedEffect(selectedLetter.value) { scrollToSelectedLetter(letterIndexMap, gridState, selectedLetter) }
    // Cards report an id. An id not in items opens nothing, and the second string is ignored.
    val onItemClick: (String, String) -> Unit = { id, _ -> items.find { it.id == id }?.let(open) }
    Row(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.width(48.dp).padding(start = 12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Only the letters present in letterIndexMap are passed as its key set, and both
            // callbacks store the chosen letter.
            val content = AlphabetLetterItem(letters, selectedLetter.value, letterIndexMap.keys, { selectedLetter.value = it }, { selectedLetter.value = it })
            // Letters are their own keys, unique across the 27 entries.
            items(letters.size, AlphabetItemKey({ it }, letters), AlphabetItemContentType(AlphabetNoContentType, letters)) { content(this, it) }
        }
        // Takes all the width left beside the 48 dp letter column.
        LazyColumn(Modifier.weight(1f), state = gridState) {
            val content = TvShowRowContent(chunks, columns, cards.apiService, onItemClick, cards.scope, cards.useSimpleCards,
                cards.useGoogleTvCards, cards.lowPowerMode, cards.instantHighlightedItem, cards.backgroundChangeJob, cards.highlightedItem)
            // Each row's key is the id of its first series. chunked never yields an empty row, so
            // first() always has an element.
            @Suppress("UNCHECKED_CAST")
            items(chunks.size, TvShowItemKey({ (it as List<JellyfinItem>).first().id }, chunks) as (Int) -> Any,
                TvShowItemContentType(NullItemFunction, chunks)) { content.invoke(this, it) }
        }
    }
}

// ItemContent keeps its states erased.
@Suppress("UNCHECKED_CAST")
private fun <T> MutableState<T>.erased() = this as MutableState<Any?>
