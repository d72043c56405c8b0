/*
 * Builds the click, focus and long-press handlers for one row of an episode list and passes them,
 * with that episode's focus requester, to EpisodeCard. The handlers write the row's item into
 * MutableState holders owned by the caller, so the dialog, menu and focus state is shared with the
 * enclosing list. Requesters are kept in a map keyed by item id, which the list can later use to
 * move focus back to an episode.
 */
package com.cyteria.elefin.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Renders the episode card for one entry of the episode list.
 */
@Composable
fun LazyItemScope.EpisodeItemContent(
    index: Int,
    items: List<JellyfinItem>,
    apiService: JellyfinApiService,
    settings: AppSettings,
    context: Context,
    onEpisodeFocused: (JellyfinItem) -> Unit,
    lastFocusedEpisodeRequester: MutableMap<String, FocusRequester>,
    showDebugOutlines: Boolean,
    showResumeDialog: MutableState<JellyfinItem?>,
    focusedEpisode: MutableState<JellyfinItem?>,
    lastFocusedEpisode: MutableState<JellyfinItem?>,
    showLongPressMenu: MutableState<JellyfinItem?>
) {
    val item = items[index]

    // The play-or-resume action is reused across recompositions until settings, item or context
    // changes.
    val onClickLambda = remember(settings, item, context) { PlayOrResumeEpisode(
        settings, item,
        context = context,
        showResumeDialog = showResumeDialog
    )}
    // Gaining focus records the item as both current and last focused before notifying the caller,
    // while losing focus clears only focusedEpisode, so lastFocusedEpisode keeps the most recent
    // episode.
    val onFocusLambda = remember(item, onEpisodeFocused) {
        { focused: Boolean ->
            if (focused) {
                focusedEpisode.value = item
                lastFocusedEpisode.value = item
                onEpisodeFocused(item)
            } else {
                focusedEpisode.value = null
            }
        }
    }
    val onLongPressLambda = remember(item) { { showLongPressMenu.value = item } }

    // Reuse the episode's focus requester, creating one on first use
    val requester = lastFocusedEpisodeRequester.getOrPut(item.id) { FocusRequester() }

    EpisodeCard(
        episode = item,
        apiService = apiService,
        onClick = onClickLambda,
        onFocus = onFocusLambda,
        onLongPress = onLongPressLambda,
        focusRequester = requester,
        showDebugOutlines = showDebugOutlines
    )
}
