package com.cyteria.elefin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.screens.CastInfoScreen
import com.cyteria.elefin.screens.MovieDetailsOpenAction
import com.cyteria.elefin.screens.MovieDetailsScreen
import com.cyteria.elefin.tmdb.TmdbApiService
import kotlinx.serialization.json.Json

/**
 * The details of an item that is not a series: a movie (or another playable item), or, for a person's item, the
 * person's filmography. Back returns to the screen that opened it.
 */
class MovieDetailsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val item = intent.getStringExtra(EXTRA_ITEM)?.let { json.decodeFromString(JellyfinItem.serializer(), it) } ?: return finish()
        TmdbApiService.baseUrl = AppSettings(this).tmdbApiUrl
        setContent {
            JellyfinAppTheme {
                if (item.type == "Person") CastInfoScreen(item, onNavigateToItem = { MovieDetailsOpenAction(this, it)() })
                else MovieDetailsScreen(item)
            }
        }
    }

    companion object {
        private const val EXTRA_ITEM = "item"
        /** Set when the home screen opened the details. */
        const val EXTRA_FROM_HOME = "from_home"
        private val json = Json { ignoreUnknownKeys = true }

        fun createIntent(context: Context, item: JellyfinItem, fromHome: Boolean = false): Intent =
            Intent(context, MovieDetailsActivity::class.java)
                .putExtra(EXTRA_ITEM, json.encodeToString(JellyfinItem.serializer(), item))
                .putExtra(EXTRA_FROM_HOME, fromHome)
    }
}
