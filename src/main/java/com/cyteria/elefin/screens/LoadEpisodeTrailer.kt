/*
 * Picks a trailer key for an episode from TMDB videos, steered by the episode's audio language.
 * The language comes from the first media source's default audio stream, or else its first audio
 * stream, and is reduced to a two-letter code. That code both filters the TMDB request and ranks
 * the returned videos. trailerKey changes only when some video is found.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.tmdb.TmdbApiService
import java.util.Locale

suspend fun loadEpisodeTrailer(
    displayEpisode: JellyfinItem,
    tmdbId: String,
    settings: AppSettings,
    trailerKey: MutableState<String?>,
) {
    val audioStream = displayEpisode.mediaSources
        ?.firstOrNull()
        ?.mediaStreams
        ?.firstOrNull { it.type == "Audio" && it.isDefault == true }
        ?: displayEpisode.mediaSources?.firstOrNull()?.mediaStreams?.firstOrNull { it.type == "Audio" }

    val languageCode = audioStream?.language

    val tmdbLangCode = if (languageCode != null) {
        try {
            val locale = Locale(languageCode)
            val twoLetterCode = locale.language
            // Locale leaves an unknown three-letter code unchanged, so the code is matched against
            // each locale's ISO3 language. The catch covers isO3Language throwing for a locale.
            // With no match, the first two letters are used.
            if (twoLetterCode == languageCode && languageCode.length == 3) {
                // Map an ISO 639-2 code to its two-letter form
                java.util.Locale.getAvailableLocales()
                    .firstOrNull {
                        try {
                            it.isO3Language == languageCode
                        } catch (e: Exception) {
                            false
                        }
                    }
                    ?.language ?: languageCode.take(2)
            } else {
                twoLetterCode
            }
        } catch (e: Exception) {
            Log.w("EpisodeActionButtons", "Could not parse language: $languageCode")
            null
        }
    } else {
        null
    }

    // tmdbId must parse as an Int; otherwise toInt throws and the exception leaves this function.
    val videos = TmdbApiService.getVideos(tmdbId.toInt(), "tv", settings.tmdbApiKey, tmdbLangCode)

    // Each fallback drops one condition: language, then official, then trailer type, ending with
    // any YouTube video. A null tmdbLangCode skips the language check.
    val bestTrailer = videos.find {
        it.site == "YouTube" && it.type == "Trailer" && it.official && (tmdbLangCode == null || it.iso6391 == tmdbLangCode)
    } ?: videos.find {
        it.site == "YouTube" && it.type == "Trailer" && it.official
    } ?: videos.find {
        it.site == "YouTube" && it.type == "Trailer"
    } ?: videos.find {
        it.site == "YouTube"
    }

    if (bestTrailer != null) {
        trailerKey.value = bestTrailer.key
    }
}
