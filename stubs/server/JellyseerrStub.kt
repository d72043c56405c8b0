// Stand-in for a Jellyseerr server (its /api/v1 discover, details, genres, search, sign-in and request API, and the TMDB image proxy) on 127.0.0.1.
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.UUID
import javax.imageio.ImageIO

/**
 * Discover lists are the data's titles ordered as the server would (trending by the "trending" score, popular by
 * popularity, upcoming by release date after today), in pages of "pageSize". A title with a "jellyfinMediaId" is in
 * the media server's library (status 5); requests are kept in memory and make their title or seasons pending (2).
 */
class JellyseerrStub(dataFile: File, private val port: Int = 0) {
    private val gson = GsonBuilder().serializeNulls().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    private val data: Map<String, Any?> = gson.fromJson(dataFile.readText(), object : TypeToken<Map<String, Any?>>() {}.type)
    @Suppress("UNCHECKED_CAST") private fun Map<String, Any?>.maps(k: String) = this[k] as List<Map<String, Any?>>? ?: emptyList()
    private fun Map<String, Any?>.num(k: String) = (this[k] as Number?)?.toDouble() ?: 0.0
    private val titles = mapOf("movie" to data.maps("movies"), "tv" to data.maps("tv"))
    private val users = data.maps("users")
    private val pageSize = data.num("pageSize").toInt()
    private val sessions = HashMap<String, Map<String, Any?>>()
    /** Every request taken, oldest first. */
    private val requests = ArrayList<Map<String, Any?>>()
    private val lock = Any()
    private var http: HttpServer? = null

    val url: String get() = "http://127.0.0.1:${http!!.address.port}"
    val apiKey: String get() = data["apiKey"] as String

    fun start(): JellyseerrStub {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply { createContext("/", ::handle); start() }
        return this
    }

    fun stop() { http?.stop(0) }

    private fun handle(ex: HttpExchange) = ex.use {
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
        val body = ex.requestBody.readBytes().decodeToString()
        // Unlike Jellyseerr's image proxy, which hands on TMDB's picture, this answers with a
        // solid-colour PNG. The colour comes from the path's hash. The size is 160 by 90 when the
        // width segment is over w500, and 60 by 90 otherwise.
        if (path.startsWith("/imageproxy/tmdb/t/p/")) return@use image(ex, path)
        val user = if (path == "/api/v1/auth/jellyfin") null else signedIn(ex)
        val pageNo = query["page"]?.toIntOrNull() ?: 1
        val (code, answer) = synchronized(lock) {
            when {
                path == "/api/v1/auth/jellyfin" && ex.requestMethod == "POST" -> signIn(ex, body)
                user == null -> 403 to message("You do not have permission to access this endpoint.")
                ex.requestMethod == "POST" && path == "/api/v1/request" -> request(body, user)
                ex.requestMethod != "GET" -> 404 to message("Not found.")
                path == "/api/v1/discover/trending" ->
                    200 to page((titles.getValue("movie") + titles.getValue("tv")).filter { it.num("trending") > 0 }.sortedByDescending { it.num("trending") }, pageNo)
                path == "/api/v1/discover/movies" -> 200 to page(titles.getValue("movie").sortedByDescending { it.num("popularity") }, pageNo)
                path == "/api/v1/discover/tv" -> 200 to page(titles.getValue("tv").sortedByDescending { it.num("popularity") }, pageNo)
                path == "/api/v1/discover/movies/upcoming" -> 200 to page(upcoming("movie", "releaseDate"), pageNo)
                path == "/api/v1/discover/tv/upcoming" -> 200 to page(upcoming("tv", "firstAirDate"), pageNo)
                path == "/api/v1/genres/movie" -> 200 to data["movieGenres"]
                path == "/api/v1/search" -> {
                    val words = query["query"].orEmpty().lowercase()
                    // The query is matched as a substring of "title" or "name" over the data's
                    // titles only, so no people come back, unlike Jellyseerr's search.
                    200 to page((titles.getValue("movie") + titles.getValue("tv")).filter { words in (it["title"] ?: it["name"]).toString().lowercase() }, pageNo)
                }
                // Jellyseerr pages requests by take and skip, but this ignores the query and
                // returns every request on one page, newest first.
                path == "/api/v1/request" -> 200 to mapOf("pageInfo" to mapOf("pages" to 1, "pageSize" to requests.size, "results" to requests.size, "page" to 1),
                    "results" to requests.reversed())
                else -> {
                    val (type, id) = path.removePrefix("/api/v1/").split('/').let { it.getOrNull(0) to it.getOrNull(1)?.toIntOrNull() }
                    find(type, id)?.let { 200 to details(it) } ?: (404 to message("Unable to retrieve $type."))
                }
            }
        }
        val bytes = gson.toJson(answer).toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun message(text: String) = mapOf("message" to text)
    private fun typeOf(title: Map<String, Any?>) = if ("title" in title) "movie" else "tv"
    private fun find(type: String?, id: Int?) = titles[type]?.firstOrNull { it.num("id").toInt() == id }

    /** The user of the API key or of the session cookie; null when neither is valid. */
    private fun signedIn(ex: HttpExchange): Map<String, Any?>? {
        if (ex.requestHeaders.getFirst("X-Api-Key") == apiKey) return users.first { it.num("id") == data.num("apiKeyUser") }
        val cookie = ex.requestHeaders.getFirst("Cookie").orEmpty().split(';').map { it.trim() }
            .firstOrNull { it.startsWith("connect.sid=") }?.substringAfter('=')
        return synchronized(lock) { sessions[cookie] }
    }

    private fun signIn(ex: HttpExchange, body: String): Pair<Int, Any?> {
        val sent: Map<String, Any?> = gson.fromJson(body, object : TypeToken<Map<String, Any?>>() {}.type) ?: emptyMap()
        // Names and passwords are checked against the data's users here; Jellyseerr instead passes
        // them on to a Jellyfin server.
        val user = users.firstOrNull { it["username"] == sent["username"] && it["password"] == (sent["password"] ?: "") }
            ?: return 401 to message("Unauthorized")
        val session = UUID.randomUUID().toString()
        sessions[session] = user
        ex.responseHeaders.add("Set-Cookie", "connect.sid=$session; Path=/; HttpOnly")
        return 200 to publicUser(user)
    }

    private fun publicUser(user: Map<String, Any?>) = mapOf("id" to user.num("id").toInt(), "displayName" to user["displayName"], "email" to user["email"])

    private fun upcoming(type: String, dateField: String) = LocalDate.now().toString().let { today ->
        titles.getValue(type).filter { (it[dateField] as String?).orEmpty() > today }.sortedBy { it[dateField] as String }
    }

    private fun page(list: List<Map<String, Any?>>, page: Int) = mapOf(
        "page" to page, "totalPages" to maxOf(1, (list.size + pageSize - 1) / pageSize), "totalResults" to list.size,
        "results" to list.drop((page - 1) * pageSize).take(pageSize).map { it - INNER + ("mediaType" to typeOf(it)) + ("mediaInfo" to mediaInfo(it)) },
    )

    /**
     * Crew is always an empty list here, unlike Jellyseerr, whose details carry TMDB's crew.
     */
    private fun details(title: Map<String, Any?>) = title - INNER + mapOf(
        "mediaType" to typeOf(title), "mediaInfo" to mediaInfo(title), "seasons" to title["seasons"],
        "credits" to mapOf("cast" to title["cast"], "crew" to emptyList<Any>()),
    ).filterValues { it != null }

    /** Season number to status: 5 when in the library, 2 once requested. */
    private fun seasonStatus(title: Map<String, Any?>): Map<Int, Int> = title.maps("seasons").map { it.num("seasonNumber").toInt() }.associateWith { n ->
        when {
            title["jellyfinMediaId"] != null -> 5
            requests.any { r -> r["tmdbId"] == title.num("id").toInt() && r["type"] == "tv" && n in (r["seasonNumbers"] as List<*>) } -> 2
            else -> 1
        }
    }

    /** What the server knows of a title; null for one it neither holds nor has a request for. */
    private fun mediaInfo(title: Map<String, Any?>): Map<String, Any?>? {
        val id = title.num("id").toInt()
        val type = typeOf(title)
        val seasons = seasonStatus(title)
        val status = when {
            title["jellyfinMediaId"] != null -> 5
            requests.any { it["tmdbId"] == id && it["type"] == type } -> 2
            else -> return null
        }
        return mapOf("tmdbId" to id, "mediaType" to type, "status" to status, "jellyfinMediaId" to title["jellyfinMediaId"],
            "seasons" to seasons.map { (n, s) -> mapOf("seasonNumber" to n, "status" to s) })
    }

    private fun request(body: String, user: Map<String, Any?>): Pair<Int, Any?> {
        val sent: Map<String, Any?> = gson.fromJson(body, object : TypeToken<Map<String, Any?>>() {}.type) ?: emptyMap()
        val type = sent["mediaType"] as String?
        val title = find(type, (sent["mediaId"] as Number?)?.toInt()) ?: return 404 to message("Media not found.")
        val open = seasonStatus(title).filterValues { it == 1 }.keys
        val seasons = when (val s = sent["seasons"]) {
            "all" -> open.toList()
            is List<*> -> s.map { (it as Number).toInt() }.filter { it in open }
            else -> emptyList()
        }
        if (mediaInfo(title)?.get("status") == 5 || (type == "movie" && mediaInfo(title) != null) || (type == "tv" && seasons.isEmpty())) {
            return 409 to message("Request for this media already exists.")
        }
        // Every request is stored with status 1, whatever the user's permissions, whereas
        // Jellyseerr can approve a request at once for users allowed to auto-approve.
        val request = mapOf("id" to requests.size + 1, "status" to 1, "type" to type, "tmdbId" to title.num("id").toInt(),
            "seasonNumbers" to seasons, "requestedBy" to publicUser(user), "createdAt" to LocalDate.now().toString())
        requests += request
        return 201 to request + ("media" to mediaInfo(title))
    }

    /** A small image of one colour per path, as the proxy would hand on TMDB's. */
    private fun image(ex: HttpExchange, path: String) {
        val wide = path.split('/').getOrNull(5)?.removePrefix("w")?.toIntOrNull()?.let { it > 500 } == true
        val img = BufferedImage(if (wide) 160 else 60, 90, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color(path.hashCode() and 0xFFFFFF); fillRect(0, 0, img.width, img.height); dispose() }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        ex.responseHeaders.set("Content-Type", "image/png")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private companion object {
        /** The data's own fields, not part of the server's answers. */
        val INNER = setOf("trending", "cast", "jellyfinMediaId", "seasons")
    }
}
