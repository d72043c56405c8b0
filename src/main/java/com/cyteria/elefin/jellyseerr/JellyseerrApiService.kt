package com.cyteria.elefin.jellyseerr

import android.content.Context
import android.util.Log
import com.cyteria.elefin.jellyfin.AppSettings
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/** A page of /api/v1/search: movies, shows and people. */
@Serializable
data class SearchResponse(val page: Int = 1, val totalPages: Int = 1, val results: List<SearchResult> = emptyList())

@Serializable
data class SearchResult(
    val id: Int,
    val mediaType: String? = null,
    val title: String? = null,
    val name: String? = null,
    val overview: String? = null,
    val releaseDate: String? = null,
    val firstAirDate: String? = null,
    val posterPath: String? = null,
) {
    /** A movie's title or a show's or person's name. */
    val displayTitle: String? get() = title ?: name
    val displayDate: String? get() = releaseDate ?: firstAirDate
}

/** The request the server recorded: [status] 1 waits for approval, 2 is approved, 3 declined. */
@Serializable
data class MediaRequest(val id: Int, val status: Int, val requestedBy: RequestUser? = null)

/**
 * The Jellyseerr server's API (/api/v1): discover lists, details, search and requests. The address and the sign-in
 * are the settings': an API key, or (JellyseerrAuthType.COOKIE) the user's name and password, exchanged once for a
 * session cookie. A failed read is logged and gives null or an empty list; a failed request gives a failed Result
 * with the server's message.
 */
class JellyseerrApiService(context: Context) {
    private val settings = AppSettings(context)
    private val server = settings.jellyseerrUrl.trimEnd('/')

    init {
        JellyseerrImageUrl.baseUrl = "$server/imageproxy/tmdb/t/p"
    }

    /** The movie rows by title: trending, popular, upcoming (the titles the discover screens know). */
    suspend fun getAllMovieCategories(): Map<String, List<JellyseerrMovie>> = mapOf(
        JellyseerrCategory.TRENDING.displayName to getTrending(page = 1).filter { it.mediaType == "movie" },
        "Popular" to getPopularMovies(page = 1),
        "Upcoming" to getUpcomingMovies(page = 1),
    )

    suspend fun getAllTvCategories(): Map<String, List<JellyseerrTvShow>> = mapOf(
        JellyseerrCategory.TRENDING.displayName to shows(JellyseerrCategory.TRENDING).filter { it.mediaType == "tv" },
        "Popular" to shows(JellyseerrCategory.POPULAR_TV),
        "Upcoming" to shows(JellyseerrCategory.UPCOMING_TV),
    )

    /** Trending titles of every kind (mediaType tells which), read as movies. */
    suspend fun getTrending(page: Int): List<JellyseerrMovie> = movies(JellyseerrCategory.TRENDING, page)
    suspend fun getPopularMovies(page: Int): List<JellyseerrMovie> = movies(JellyseerrCategory.POPULAR_MOVIES, page)
    suspend fun getUpcomingMovies(page: Int): List<JellyseerrMovie> = movies(JellyseerrCategory.UPCOMING_MOVIES, page)

    suspend fun getMovieDetails(id: Int): JellyseerrMovie? = orDefault(null, "Movie $id") {
        if (JellyseerrGenres.MOVIE_GENRES.isEmpty()) {
            JellyseerrGenres.MOVIE_GENRES = json.decodeFromString<List<GenreResponse>>(send("GET", "/api/v1/genres/movie")).associate { it.id to it.name }
        }
        json.decodeFromString<JellyseerrMovie>(send("GET", "/api/v1/movie/$id"))
    }

    suspend fun getTvShowDetails(id: Int): JellyseerrTvShow? = orDefault(null, "TV show $id") {
        json.decodeFromString<JellyseerrTvShow>(send("GET", "/api/v1/tv/$id"))
    }

    suspend fun search(query: String): SearchResponse? = orDefault(null, "Search for $query") {
        json.decodeFromString<SearchResponse>(send("GET", "/api/v1/search", mapOf("query" to query, "page" to "1")))
    }

    suspend fun requestMovie(tmdbId: Int): Result<MediaRequest> = request(buildJsonObject {
        put("mediaType", "movie"); put("mediaId", tmdbId)
    }.toString())

    /** Requests [seasons] of a show, or every season when none are given. */
    suspend fun requestTvShow(tmdbId: Int, seasons: List<Int> = emptyList()): Result<MediaRequest> = request(buildJsonObject {
        put("mediaType", "tv"); put("mediaId", tmdbId)
        if (seasons.isEmpty()) put("seasons", "all") else putJsonArray("seasons") { seasons.forEach { add(JsonPrimitive(it)) } }
    }.toString())

    private suspend fun request(body: String): Result<MediaRequest> = try {
        Result.success(json.decodeFromString<MediaRequest>(send("POST", "/api/v1/request", body = body)))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e(TAG, "Request failed: ${e.message}")
        Result.failure(e)
    }

    private suspend fun movies(category: JellyseerrCategory, page: Int): List<JellyseerrMovie> = orDefault(emptyList(), category.name) {
        json.decodeFromString<DiscoverMoviesResponse>(send("GET", category.endpoint, mapOf("page" to "$page"))).results
    }

    private suspend fun shows(category: JellyseerrCategory): List<JellyseerrTvShow> = orDefault(emptyList(), category.name) {
        json.decodeFromString<DiscoverTvResponse>(send("GET", category.endpoint, mapOf("page" to "1"))).results
    }

    /** Sends one request and returns the answer's text; throws IOException with the server's message on a failure. */
    private suspend fun send(method: String, path: String, query: Map<String, String> = emptyMap(), body: String? = null): String =
        withContext(Dispatchers.IO) {
            val url = "$server$path".toHttpUrlOrNull()?.newBuilder()?.apply { query.forEach { (k, v) -> addQueryParameter(k, v) } }?.build()
                ?: throw IOException("No Jellyseerr address: \"$server\"")
            val request = Request.Builder().url(url).method(method, body?.toRequestBody(JSON_TYPE))
            if (settings.jellyseerrAuthType == JellyseerrAuthType.API_KEY) request.header("X-Api-Key", settings.jellyseerrApiKey)
            else request.header("Cookie", "connect.sid=${cookies[server] ?: signIn()}")
            client.newCall(request.build()).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw IOException(message(text) ?: "$method $path: HTTP ${response.code}")
                text
            }
        }

    /** Signs in with the user's name and password and keeps the session cookie for this server. */
    private fun signIn(): String {
        val body = buildJsonObject { put("username", settings.jellyseerrUsername); put("password", settings.jellyseerrPassword) }
        val request = Request.Builder().url("$server/api/v1/auth/jellyfin").post(body.toString().toRequestBody(JSON_TYPE)).build()
        return client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            val cookie = response.headers("Set-Cookie").firstOrNull { it.startsWith("connect.sid=") }
                ?.substringAfter('=')?.substringBefore(';')
            if (!response.isSuccessful || cookie == null) throw IOException(message(text) ?: "Sign-in: HTTP ${response.code}")
            cookie.also { cookies[server] = it }
        }
    }

    private fun message(text: String): String? =
        runCatching { json.parseToJsonElement(text).jsonObject["message"]?.jsonPrimitive?.content }.getOrNull()

    private suspend fun <T> orDefault(default: T, what: String, block: suspend () -> T): T = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e(TAG, "$what failed: ${e.message}")
        default
    }

    companion object {
        private const val TAG = "JellyseerrApiService"
        private val JSON_TYPE = "application/json".toMediaType()
        private val client = OkHttpClient()
        private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true; explicitNulls = false }
        /** Session cookies by server address. */
        private val cookies = mutableMapOf<String, String>()

        /** The service for the settings' server; null when no Jellyseerr address is set. */
        fun fromSettings(context: Context): JellyseerrApiService? =
            if (AppSettings(context).jellyseerrUrl.isBlank()) null else JellyseerrApiService(context)
    }
}
