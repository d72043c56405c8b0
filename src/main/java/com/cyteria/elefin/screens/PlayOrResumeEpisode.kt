package com.cyteria.elefin.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.JellyfinVideoPlayerActivity
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinItem

internal class PlayOrResumeEpisode(
    private val settings: AppSettings,
    private val episode: JellyfinItem,
    private val context: Context,
    private val showResumeDialog: MutableState<JellyfinItem?>
) : Function0<Unit> {
    override fun invoke() {
        // Check if episode has resume position
        val storedSubtitleIndex = settings.getSubtitlePreference(episode.id)
        // A null user data or position counts as no resume position, as does zero.
        val hasResumePosition = episode.userData?.positionTicks?.let { it > 0 } ?: false

        // With a saved position, playback waits for the resume dialog instead of starting here.
        if (hasResumePosition) {
            // Show modal dialog for resume options
            showResumeDialog.value = episode
        } else {
            // No resume position, start from beginning with stored subtitle prefs
            val intent = JellyfinVideoPlayerActivity.createIntent(
                context,
                episode.id,
                0L,
                storedSubtitleIndex
            )
            context.startActivity(intent)
        }
    }
}
