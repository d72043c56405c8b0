// Stand-in for the OpenSubtitles REST API (API key, login, subtitle search, download links and the files) on 127.0.0.1.
package stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class OpenSubtitlesStub(dataFile: File, private val port: Int = 0) {
    private class Sub(val FileId: Long, val Title: String, val ImdbId: Long?, val TmdbId: Long?, val Season: Int?, val Episode: Int?,
                      val Language: String, val Release: String, val Downloads: Int, val Text: String)
    private class Catalogue(val ApiKey: String, val Users: Map<String, String>, val Subtitles: List<Sub>)

    private val gson = Gson()
    private val data = gson.fromJson(dataFile.readText(), Catalogue::class.java)
    private val tokens = HashSet<String>()
    private val fetched = ArrayList<Long>()
    private var http: HttpServer? = null

    /** The API's root, as the app's OpenSubtitles address setting takes it. */
    val url: String get() = "http://127.0.0.1:${http!!.address.port}/api/v1"
    val apiKey: String get() = data.ApiKey
    /** The file ids whose download links were asked for, in order. */
    val downloads: List<Long> get() = synchronized(fetched) { fetched.toList() }

    fun start(): OpenSubtitlesStub {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply { createContext("/", ::handle); start() }
        return this
    }

    fun stop() { http?.stop(0) }

    private fun words(s: String) = s.lowercase().replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim()

    /** The catalogue's files for the asked title (IMDb id, TMDB id or words of the title), season, episode and languages. */
    private fun search(q: Map<String, String>): Map<String, Any> {
        val languages = q["languages"]?.split(',')?.map { it.trim().lowercase() }
        val found = data.Subtitles.filter { s ->
            (q["imdb_id"]?.let { it.removePrefix("tt").toLongOrNull() == s.ImdbId } ?: true) &&
                (q["tmdb_id"]?.let { it.toLongOrNull() == s.TmdbId } ?: true) &&
                (q["query"]?.let { words(s.Title).contains(words(it)) } ?: true) &&
                (q["season_number"]?.let { it.toIntOrNull() == s.Season } ?: true) &&
                (q["episode_number"]?.let { it.toIntOrNull() == s.Episode } ?: true) &&
                (languages == null || s.Language in languages)
        }.sortedByDescending { it.Downloads }
        // Every match comes back on one page and the page parameter is ignored, whereas the real
        // API pages its results.
        return mapOf("total_count" to found.size, "page" to 1, "total_pages" to 1, "data" to found.map { s ->
            mapOf("id" to s.FileId.toString(), "type" to "subtitle", "attributes" to mapOf(
                "subtitle_id" to s.FileId.toString(), "language" to s.Language, "download_count" to s.Downloads, "release" to s.Release,
                "feature_details" to mapOf("title" to s.Title, "imdb_id" to s.ImdbId, "tmdb_id" to s.TmdbId,
                    "season_number" to s.Season, "episode_number" to s.Episode),
                "files" to listOf(mapOf("file_id" to s.FileId, "file_name" to "${s.Release}.srt"))))
        })
    }

    private fun handle(ex: HttpExchange) = ex.use {
        val path = ex.requestURI.path.trimEnd('/')
        val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=').lowercase() to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8).ifBlank { "{}" }
        val bearer = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val get = ex.requestMethod == "GET"; val post = ex.requestMethod == "POST"
        fun failure(code: Int, message: String) = code to mapOf("message" to message, "status" to code)
        val file = Regex("/api/v1/files/(\\d+)/.*").matchEntire(path)?.groupValues?.get(1)?.toLongOrNull()
        val (code, answer) = when {
            get && file != null -> data.Subtitles.find { it.FileId == file }?.let { s ->
                val bytes = s.Text.toByteArray()
                ex.responseHeaders.set("Content-Type", "application/x-subrip; charset=utf-8")
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.write(bytes)
                return@use
            } ?: failure(404, "No such file")
            ex.requestHeaders.getFirst("Api-Key") != data.ApiKey -> failure(401, "You cannot consume this service")
            post && path == "/api/v1/login" -> gson.fromJson(body, Map::class.java).let { b ->
                if (data.Users[b["username"]] != null && data.Users[b["username"]] == b["password"]) {
                    val token = UUID.randomUUID().toString().also { synchronized(tokens) { tokens += it } }
                    // The allowed_downloads and level values are fixed here, the same for every
                    // user.
                    200 to mapOf("token" to token, "status" to 200, "user" to mapOf("allowed_downloads" to 20, "level" to "Sub leecher"))
                } else failure(401, "Error, invalid username/password")
            }
            bearer != null && synchronized(tokens) { bearer !in tokens } -> failure(401, "Invalid token")
            get && path == "/api/v1/subtitles" -> 200 to search(q)
            post && path == "/api/v1/download" -> (gson.fromJson(body, Map::class.java)["file_id"] as Number?)?.toLong()
                ?.let { id -> data.Subtitles.find { it.FileId == id } }?.let { s ->
                    synchronized(fetched) { fetched += s.FileId }
                    // Unlike OpenSubtitles, no quota is enforced. "remaining" is 20 less the
                    // downloads asked by anyone since start, so it can go below zero. The link
                    // points at this server and never expires.
                    200 to mapOf("link" to "$url/files/${s.FileId}/${s.Release}.srt", "file_name" to "${s.Release}.srt",
                        "requests" to fetched.size, "remaining" to 20 - fetched.size, "message" to "")
                } ?: failure(404, "Invalid file_id")
            else -> failure(404, "Not found")
        }
        val bytes = gson.toJson(answer).toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
