/*
 * Picks an audio language from the item's first media source, turns it into a two-letter code, and
 * asks TMDB for videos of the item. The best YouTube video is chosen by falling priority, and its
 * key is written into the caller's trailerKey state. The lookup only writes that state and never
 * clears it.
 */
package com.cyteria.elefin.screens

import android.util.Log

import androidx.compose.runtime.MutableState

import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.tmdb.TmdbApiService

internal suspend fun fetchTrailerKey(
    displayItem: JellyfinItem,
    tmdbId: String,
    settings: AppSettings,
    trailerKey: MutableState<String?>
) {
    // The default audio stream is preferred, then any audio stream, both only from the first media
    // source; the result is null when there is no source, stream or language.
    val targetLanguage = displayItem.mediaSources?.firstOrNull()
        ?.mediaStreams?.firstOrNull { it.type == "Audio" && it.isDefault == true }
        ?.language
        ?: displayItem.mediaSources?.firstOrNull()
            ?.mediaStreams?.firstOrNull { it.type == "Audio" }
            ?.language

    val formattedLangCode = targetLanguage?.let {
        var code: String? = null
        try {
            // A two-letter input such as "en" comes back as itself; a three-letter one such as
            // "eng" may also come back unchanged, which starts the search below.
            code = java.util.Locale(it).language
            // If we only got a 3-char code back, try to get the 2-char one
            if (code == it && it.length == 3) {
                // Looks for an installed locale whose three-letter code matches, so "eng" becomes
                // "en"; isO3Language can throw for some locales, hence the per-locale catch. With
                // no match the first two letters are kept.
                code = java.util.Locale.getAvailableLocales()
                    .find { locale ->
                        try {
                            locale.isO3Language == it
                        } catch (_: Exception) {
                            false
                        }
                    }?.language ?: it.take(2)
            }
            Log.d(
                "ActionButtonsRow",
                "Detected audio language: $it -> ISO-639-1: $code"
            )
        } catch (_: Exception) {
            Log.w("ActionButtonsRow", "Could not parse language: $it")
        }
        // Stays null only if the Locale constructor throws; later failures keep the code already
        // set.
        code
    }

    Log.d(
        "ActionButtonsRow",
        "Fetching videos for ID: $tmdbId (Language: $formattedLangCode)"
    )

    // A non-numeric tmdbId makes toInt throw, which reaches the caller. Series, Season and Episode
    // are requested as TV, everything else as a movie.
    val videoList = TmdbApiService.getVideos(
        id = tmdbId.toInt(),
        mediaType = when (displayItem.type) {
            "Series", "Season", "Episode" -> "tv"
            else -> "movie"
        },
        token = settings.tmdbApiKey,
        language = formattedLangCode
    )

    Log.d("ActionButtonsRow", "Fetched ${videoList.size} videos from TMDB")

    // Match priority: 
    // 1. YouTube + Trailer + Official + Matching Language
    // 2. YouTube + Trailer + Official + Any Language (fallback)
    // 3. YouTube + Trailer + Any Language
    // 4. Any YouTube
    val bestVideo = videoList.find { it.site == "YouTube" && it.type == "Trailer" && it.official && (formattedLangCode == null || it.iso6391 == formattedLangCode) }
        ?: videoList.find { it.site == "YouTube" && it.type == "Trailer" && it.official }
        ?: videoList.find { it.site == "YouTube" && it.type == "Trailer" }
        ?: videoList.find { it.site == "YouTube" }

    // When nothing matches, trailerKey keeps whatever value it already had.
    if (bestVideo != null) {
        trailerKey.value = bestVideo.key
        Log.d(
            "ActionButtonsRow",
            "Found trailer via TMDB: ${bestVideo.key} (Lang: ${bestVideo.iso6391})"
        )
    } else {
        Log.d("ActionButtonsRow", "No suitable trailer found in video list")
    }
}
