/*
 * Shows one dialog listing an episode's subtitle choices in three parts: the server's subtitle
 * streams, files downloaded earlier, and results of an OpenSubtitles search. A LaunchedEffect
 * keyed on the item id loads the downloaded files and the item's details into remembered state.
 * The list is rebuilt from those states on each recomposition. Picking a stream or a downloaded
 * file reports it and closes the dialog. The search and each result's download run in coroutines
 * from the composition's scope, each guarded by a busy flag.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.Icon
import androidx.tv.material3.ListItem
import androidx.tv.material3.ListItemDefaults
import androidx.tv.material3.Text
import com.cyteria.elefin.R
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyfin.MediaStream
import com.cyteria.elefin.subtitles.DownloadedSubtitle
import com.cyteria.elefin.subtitles.OpenSubtitlesApi
import com.cyteria.elefin.subtitles.SubtitleLanguages
import com.cyteria.elefin.subtitles.SubtitleResult
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The subtitles of an episode: the server's streams (after a metadata refresh, so new files show), the
 * files downloaded before, and an OpenSubtitles search in the device's language whose results download
 * on a click.
 */
@Composable
fun EpisodeSubtitleDialog(
    item: JellyfinItem,
    apiService: JellyfinApiService,
    storedSubtitleIndex: Int?,
    onSubtitleSelected: (MediaStream) -> Unit,
    onDownloadedSubtitleSelected: ((String) -> Unit)?,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the fetched details; the streams are read from these, not from the passed item.
    val itemDetails = remember { mutableStateOf<JellyfinItem?>(null) }
    val isLoadingSubtitles = remember { mutableStateOf(true) }
    val downloadedSubtitles = remember { mutableStateOf(emptyList<DownloadedSubtitle>()) }
    val searchResults = remember { mutableStateOf(emptyList<SubtitleResult>()) }
    val isSearching = remember { mutableStateOf(false) }
    // Separates never searched from searched and found nothing, so the no-results line appears
    // only after a search.
    val hasSearched = remember { mutableStateOf(false) }
    val isDownloading = remember { mutableStateOf(false) }
    // Keyed on item.id, so a different episode restarts the loading and cancels the old run; init
    // runs before the downloaded files are read.
    LaunchedEffect(item.id) {
        OpenSubtitlesApi.init(context)
        downloadedSubtitles.value = OpenSubtitlesApi.getDownloadedSubtitles(context, item.id)
        loadEpisodeSubtitles(apiService, item, itemDetails, isLoadingSubtitles)
    }
    // Only the first media source's streams of type Subtitle are listed; with no details yet the
    // list is empty.
    val streams = itemDetails.value?.mediaSources?.firstOrNull()?.mediaStreams?.filter { it.type == "Subtitle" }.orEmpty()
    val downloaded = downloadedSubtitles.value
    val results = searchResults.value
    val colors = ListItemDefaults.colors()
    // Adapts the path-taking callback to one taking a DownloadedSubtitle, and with a null callback
    // a choice reports nothing; remembered on the callback so the same lambda survives
    // recompositions.
    val onDownloadedSelected = remember(onDownloadedSubtitleSelected) { { s: DownloadedSubtitle -> onDownloadedSubtitleSelected?.invoke(s.filePath); Unit } }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) } },
        title = { Text(stringResource(R.string.select_subtitles)) },
        text = {
            LazyColumn {
                // The loading message takes precedence, so no-subtitles shows only once loading
                // has ended with no streams.
                if (isLoadingSubtitles.value) {
                    item { Text(stringResource(R.string.loading_subtitles)) }
                } else if (streams.isEmpty()) {
                    item { Text(stringResource(R.string.no_subtitles_available)) }
                }
                // Each stream row gets the whole list, its own index and the stored index.
                items(streams.size) { EpisodeSubtitleStreamItem(streams, it, storedSubtitleIndex, onSubtitleSelected, onDismiss, colors) }
                if (downloaded.isNotEmpty()) item { Text(stringResource(R.string.downloaded_subtitles), color = Color.Gray) }
                items(downloaded.size) { DownloadedSubtitleItemContent(downloaded, it, onDownloadedSelected, onDismiss, colors) }
                item {
                    Button(
                        onClick = {
                            if (!isSearching.value) {
                                // Both flags are set before the coroutine starts, so a quick
                                // second press already sees isSearching and is dropped.
                                isSearching.value = true
                                hasSearched.value = true
                                scope.launch {
                                    // Searches in the device language's code, for example en, and
                                    // gets the holders for the details, the results and the busy
                                    // flag.
                                    searchEpisodeSubtitles(item, Locale.getDefault().language, itemDetails, apiService, searchResults, isSearching)
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(stringResource(R.string.download_subtitles)) }
                }
                when {
                    // Searching wins over no results, and the no-results line needs a search
                    // already made with an empty result list.
                    isSearching.value -> item { Text(stringResource(R.string.searching_text)) }
                    hasSearched.value && results.isEmpty() -> item { Text(stringResource(R.string.search_no_results)) }
                }
                items(results.size) { index ->
                    val result = results[index]
                    // The headline shows the release as the title and, below it, the language's
                    // display name with the download count, for example English, 1520.
                    ListItem(
                        selected = false,
                        onClick = {
                            if (!isDownloading.value) {
                                // One flag covers every result row, so clicks on any row are
                                // ignored while a download runs.
                                isDownloading.value = true
                                scope.launch {
                                    downloadEpisodeSubtitle(context, item, result, onDownloadedSubtitleSelected, onDismiss, downloadedSubtitles, isDownloading)
                                }
                            }
                        },
                        headlineContent = { EpisodeSubtitleStreamHeadline(result.release, "${SubtitleLanguages.getDisplayName(result.language)}, ${result.downloadCount}") },
                        modifier = Modifier.fillMaxWidth(),
                        colors = colors,
                    )
                }
            }
        },
    )
}

/**
 * Stacks a title over grey metadata; an empty metadata string leaves only the title.
 */
@Composable
fun EpisodeSubtitleStreamHeadline(title: String, metadata: String) {
    Column {
        Text(title)
        if (metadata.isNotEmpty()) Text(metadata, color = Color.Gray, fontSize = 12.sp)
    }
}

@Composable
fun DownloadedSubtitleText(displayName: String, releaseLabel: String) = EpisodeSubtitleStreamHeadline(displayName, releaseLabel)

/**
 * Titles a downloaded file by its language's display name, with the release and a Downloaded mark
 * below.
 */
@Composable
fun DownloadedSubtitleHeadline(subtitle: DownloadedSubtitle) =
    DownloadedSubtitleText(SubtitleLanguages.getDisplayName(subtitle.language), "${subtitle.release} (Downloaded)")

@Composable
fun DownloadedSubtitleLeadingIcon() = Icon(imageVector = Icons.Default.Check, contentDescription = null)

@Composable
fun DownloadedSubtitleLeadingContent() = DownloadedSubtitleLeadingIcon()

/** Reports the chosen stream, then closes the dialog. */
internal class EpisodeSubtitleSelectAction(
    private val stream: MediaStream,
    private val onSubtitleSelected: (MediaStream) -> Unit,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    // Being a () -> Unit, an instance can be passed as any click handler; the selection is
    // reported before the dismissal.
    override fun invoke() {
        onSubtitleSelected(stream)
        onDismiss()
    }
}

/** Reports the chosen downloaded file, then closes the dialog. */
internal class DownloadedSubtitleSelectAction(
    private val onDownloadedSubtitleSelected: (DownloadedSubtitle) -> Unit,
    private val subtitle: DownloadedSubtitle,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDownloadedSubtitleSelected(subtitle)
        onDismiss()
    }
}
