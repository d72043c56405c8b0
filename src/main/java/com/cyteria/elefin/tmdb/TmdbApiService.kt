package com.cyteria.elefin.tmdb

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/** One video of a title on TMDB (a trailer, teaser or clip on YouTube and the like). */
@Serializable
data class TmdbVideo(
    val key: String,
    val site: String? = null,
    val type: String? = null,
    val official: Boolean = false,
    @SerialName("iso_639_1") val iso6391: String? = null,
    val name: String? = null,
)

@Serializable
private class TmdbVideos(val results: List<TmdbVideo> = emptyList())

/**
 * TMDB's videos of a movie or a show. The address is the settings' (AppSettings.tmdbApiUrl), set in [baseUrl] by the
 * screens that ask; the token is the user's TMDB read token.
 */
object TmdbApiService {
    var baseUrl = "https://api.themoviedb.org"

    private val client = OkHttpClient()
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

    /** The videos of [id] ([mediaType] "movie" or "tv") in [language] when given; empty when TMDB cannot be asked. */
    suspend fun getVideos(id: Int, mediaType: String, token: String?, language: String?): List<TmdbVideo> = try {
        withContext(Dispatchers.IO) {
            val url = "$baseUrl/3/$mediaType/$id/videos".toHttpUrlOrNull()!!.newBuilder()
                .apply { if (language != null) addQueryParameter("language", language) }.build()
            val request = Request.Builder().url(url)
                .apply { if (!token.isNullOrEmpty()) header("Authorization", "Bearer $token") }.build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")
                json.decodeFromString<TmdbVideos>(response.body!!.string()).results
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("TmdbApiService", "Videos of $mediaType $id failed: ${e.message}")
        emptyList()
    }
}
