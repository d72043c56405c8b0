// Stand-in for the dandanplay comment service (episode search by title and episode number, comments by episode) on 127.0.0.1.
package stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale

class DandanplayStub(dataFile: File, private val port: Int = 0) {
    private class Comment(val Time: Double, val Mode: Int, val Color: Int, val Text: String)
    private class Episode(val EpisodeId: Long, val Number: Int, val Title: String, val Comments: List<Comment>)
    private class Anime(val AnimeId: Long, val Title: String, val Type: String, val Episodes: List<Episode>)
    private class Catalogue(val Animes: List<Anime>)

    private val gson = Gson()
    private val animes = gson.fromJson(dataFile.readText(), Catalogue::class.java).Animes
    private var http: HttpServer? = null

    val url: String get() = "http://127.0.0.1:${http!!.address.port}"

    fun start(): DandanplayStub {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply { createContext("/", ::handle); start() }
        return this
    }

    fun stop() { http?.stop(0) }

    private fun words(s: String) = s.lowercase().replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim()

    /** Animes whose title holds the asked words, each with its episodes of the asked number ("movie": a movie's). */
    private fun search(anime: String, episode: String?): List<Map<String, Any>> = animes
        .filter { anime.isNotBlank() && words(anime) in words(it.Title) }
        .map { a -> a to a.Episodes.filter { e -> episode == null || (episode == "movie" && a.Type == "movie") || episode.toIntOrNull() == e.Number } }
        .filter { it.second.isNotEmpty() }
        .map { (a, eps) ->
            mapOf("animeId" to a.AnimeId, "animeTitle" to a.Title, "type" to a.Type,
                "episodes" to eps.map { mapOf("episodeId" to it.EpisodeId, "episodeTitle" to "第${it.Number}话 ${it.Title}") })
        }

    private fun comments(id: Long): Map<String, Any>? {
        val episode = animes.flatMap { it.Episodes }.firstOrNull { it.EpisodeId == id } ?: return null
        return mapOf("count" to episode.Comments.size, "comments" to episode.Comments.mapIndexed { i, c ->
            mapOf("cid" to i + 1, "p" to String.format(Locale.ROOT, "%.2f,%d,%d,0", c.Time, c.Mode, c.Color), "m" to c.Text)
        })
    }

    /**
     * Request headers are never read, so calls without the app id and secret headers that the real
     * dandanplay API asks for still get answers here.
     */
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimEnd('/').lowercase()
        val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=').lowercase() to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
        val answer: Any? = when {
            ex.requestMethod != "GET" -> null
            path == "/api/v2/search/episodes" ->
                mapOf("hasMore" to false, "animes" to search(q["anime"].orEmpty(), q["episode"]), "errorCode" to 0, "success" to true)
            // Query parameters that the real comment endpoint takes, such as withRelated or
            // chConvert, are ignored here, and the user field at the end of each p is a fixed 0.
            path.startsWith("/api/v2/comment/") -> path.substringAfterLast('/').toLongOrNull()?.let(::comments)
            else -> null
        }
        val body = (if (answer == null) """{"success":false,"errorCode":404}""" else gson.toJson(answer)).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(if (answer == null) 404 else 200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
}
