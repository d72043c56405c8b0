/*
 * Decodes a series item from the intent's JSON and shows it in SeriesDetailsScreen, optionally
 * opened on one episode. createIntent is the matching encoder, so both sides use the same Json
 * settings and extra names.
 */
package com.cyteria.elefin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.screens.SeriesDetailsScreen
import com.cyteria.elefin.tmdb.TmdbApiService
import kotlinx.serialization.json.Json

/** A series' seasons and episodes, opened on one of its episodes when the caller names it. Back returns to the screen that opened it. */
class SeriesDetailsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra finishes the activity at once, but malformed JSON throws, because only
        // the null case is handled. ignoreUnknownKeys lets through JSON keys that JellyfinItem has
        // no field for.
        val item = intent.getStringExtra(EXTRA_ITEM)?.let { json.decodeFromString(JellyfinItem.serializer(), it) } ?: return finish()
        // Read from the settings on every open, before any content is composed.
        TmdbApiService.baseUrl = AppSettings(this).tmdbApiUrl
        setContent { JellyfinAppTheme { SeriesDetailsScreen(item, intent.getStringExtra(EXTRA_INITIAL_EPISODE_ID)) } }
    }

    companion object {
        private const val EXTRA_ITEM = "item"
        /** Set when the home screen opened the details. */
        const val EXTRA_FROM_HOME = "from_home"
        /**
         * createIntent always puts this extra, even as null; getStringExtra then returns null, and
         * the screen gets no episode to open.
         */
        private const val EXTRA_INITIAL_EPISODE_ID = "initial_episode_id"
        private val json = Json { ignoreUnknownKeys = true }

        fun createIntent(context: Context, item: JellyfinItem, fromHome: Boolean = false, initialEpisodeId: String? = null): Intent =
            Intent(context, SeriesDetailsActivity::class.java)
                .putExtra(EXTRA_ITEM, json.encodeToString(JellyfinItem.serializer(), item))
                .putExtra(EXTRA_FROM_HOME, fromHome)
                .putExtra(EXTRA_INITIAL_EPISODE_ID, initialEpisodeId)
    }
}
