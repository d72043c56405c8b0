package com.cyteria.elefin.subtitles

import android.content.Context
import android.util.Log
import com.cyteria.elefin.jellyfin.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.io.IOException

/**
 * The OpenSubtitles REST service: search, download, and the files saved for each item under the app's
 * files folder. Its address, API key and optional login are settings (AppSettings); [init] gives it them.
 */
object OpenSubtitlesApi {
    private const val TAG = "OpenSubtitlesApi"
    private val client = OkHttpClient()
    private val json = Json { ignoreUnknownKeys = true }
    private val jsonType = "application/json".toMediaType()
    private var settings: AppSettings? = null
    /** The session token and the address and login it was given for. */
    private var session: Pair<String, String>? = null

    /** Why the last download gave no file, for the user; null after a success. */
    var lastError: String? = null
        private set

    @Serializable private class Page(val data: List<Entry> = emptyList())
    @Serializable private class Entry(val attributes: Attributes)
    @Serializable private class Attributes(
        val language: String = "",
        val release: String = "",
        @SerialName("download_count") val downloadCount: Int = 0,
        val files: List<FileRef> = emptyList(),
    )
    @Serializable private class FileRef(@SerialName("file_id") val fileId: Long, @SerialName("file_name") val fileName: String = "")
    @Serializable private class Link(val link: String)
    @Serializable private class Login(val token: String)
    @Serializable private class Failure(val message: String? = null)

    fun init(context: Context) {
        settings = AppSettings(context.applicationContext)
    }

    /** Files for the title (by IMDb id, else TMDB id, else the words of [query]) in [language] ("en"); one result per file. */
    suspend fun searchSubtitles(
        imdbId: String?,
        tmdbId: String?,
        query: String?,
        language: String,
        season: Int?,
        episode: Int?
    ): List<SubtitleResult> = withContext(Dispatchers.IO) {
        val url = base().newBuilder().addPathSegment("subtitles").apply {
            imdbId?.let { addQueryParameter("imdb_id", it.removePrefix("tt").trimStart('0')) }
            tmdbId?.let { addQueryParameter("tmdb_id", it) }
            query?.let { addQueryParameter("query", it) }
            addQueryParameter("languages", language)
            season?.let { addQueryParameter("season_number", it.toString()) }
            episode?.let { addQueryParameter("episode_number", it.toString()) }
        }.build()
        val page = json.decodeFromString<Page>(send(Request.Builder().url(url)))
        page.data.flatMap { entry ->
            entry.attributes.files.map { SubtitleResult(it.fileId, it.fileName, entry.attributes.language, entry.attributes.release, entry.attributes.downloadCount) }
        }.also { Log.d(TAG, "Found ${it.size} subtitle file(s) for imdb=$imdbId tmdb=$tmdbId query=$query S$season E$episode") }
    }

    /** Asks for the file's download link (logged in when a user is set), saves the file for [itemId] and gives its path; null and [lastError] on failure. */
    suspend fun downloadAndSaveSubtitle(context: Context, itemId: String, subtitle: SubtitleResult): String? = withContext(Dispatchers.IO) {
        init(context)
        lastError = null
        try {
            val body = buildJsonObject { put("file_id", subtitle.fileId) }.toString().toRequestBody(jsonType)
            val link = json.decodeFromString<Link>(send(Request.Builder().url(base().newBuilder().addPathSegment("download").build()).post(body), login()))
            val text = client.newCall(Request.Builder().url(link.link).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Subtitle file: HTTP ${response.code}")
                response.body!!.bytes()
            }
            val release = subtitle.release.replace(Regex("[^A-Za-z0-9.-]+"), ".")
            val file = File(folder(context, itemId).apply { mkdirs() },
                "${subtitle.language}_${subtitle.fileId}_$release.${subtitle.fileName.substringAfterLast('.', "srt")}")
            file.writeBytes(text)
            file.absolutePath
        } catch (e: Exception) {
            Log.e(TAG, "Download of file ${subtitle.fileId} failed", e)
            lastError = e.message ?: "Download failed"
            null
        }
    }

    /** The files saved for [itemId], by name. */
    fun getDownloadedSubtitles(context: Context, itemId: String): List<DownloadedSubtitle> =
        folder(context, itemId).listFiles().orEmpty().filter { it.isFile }.sortedBy { it.name }.map {
            val parts = it.nameWithoutExtension.split('_', limit = 3)
            DownloadedSubtitle(it.name, it.absolutePath, parts[0], parts.getOrElse(2) { "" })
        }

    private fun folder(context: Context, itemId: String) = File(context.filesDir, "subtitles/$itemId")

    private fun base() = (settings ?: error("OpenSubtitlesApi.init was not called")).openSubtitlesUrl.toHttpUrl()

    /** The session token of the configured user, logging in once; null when no user is set. */
    private fun login(): String? {
        val s = settings!!
        if (s.openSubtitlesUsername.isEmpty()) return null
        val login = "${s.openSubtitlesUrl} ${s.openSubtitlesUsername} ${s.openSubtitlesPassword}"
        session?.takeIf { it.first == login }?.let { return it.second }
        val body = buildJsonObject {
            put("username", s.openSubtitlesUsername)
            put("password", s.openSubtitlesPassword)
        }.toString().toRequestBody(jsonType)
        return json.decodeFromString<Login>(send(Request.Builder().url(base().newBuilder().addPathSegment("login").build()).post(body))).token
            .also { session = login to it }
    }

    /** Sends with the API key (and the session token); the answer's text, or IOException with the service's message. */
    private fun send(request: Request.Builder, bearer: String? = null): String {
        request.header("Api-Key", settings!!.openSubtitlesApiKey).header("User-Agent", "Elefin v1.0").header("Accept", "application/json")
        bearer?.let { request.header("Authorization", "Bearer $it") }
        client.newCall(request.build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                if (response.code == 401) session = null
                val message = runCatching { json.decodeFromString<Failure>(text).message }.getOrNull()
                throw IOException(message ?: "OpenSubtitles: HTTP ${response.code}")
            }
            return text
        }
    }
}
