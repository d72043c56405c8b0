// Stand-in for TMDB's videos API (/3/movie/{id}/videos, /3/tv/{id}/videos, optional language filter) on 127.0.0.1.
package stubs.server

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class TmdbStub(dataFile: File, private val port: Int = 0) {
    private val gson = Gson()
    /** Media type ("movie", "tv") to TMDB id to that title's videos. */
    private val videos: Map<String, Map<String, List<Map<String, Any?>>>> =
        gson.fromJson(dataFile.readText(), object : TypeToken<Map<String, Map<String, List<Map<String, Any?>>>>>() {}.type)
    private var http: HttpServer? = null

    val url: String get() = "http://127.0.0.1:${http!!.address.port}"

    fun start(): TmdbStub {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply { createContext("/", ::handle); start() }
        return this
    }

    fun stop() { http?.stop(0) }

    private fun handle(ex: HttpExchange) = ex.use {
        val seg = ex.requestURI.path.split('/').filter { it.isNotEmpty() }
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
        val id = seg.getOrNull(2)?.toIntOrNull()
        val (code, body) = when {
            // No API key or bearer token is checked, unlike TMDB, which answers 401 without one.
            ex.requestMethod != "GET" || seg.size != 4 || seg[0] != "3" || seg[1] !in setOf("movie", "tv") || seg[3] != "videos" || id == null ->
                404 to mapOf("success" to false, "status_message" to "The resource you requested could not be found.")
            else -> {
                val language = query["language"]?.substringBefore('-')
                val list = videos[seg[1]]?.get(id.toString()).orEmpty().filter { language == null || it["iso_639_1"] == language }
                // Video ids come from the TMDB id and the video's position: id 550's second video
                // gets 55001, printed as 24 hex digits.
                200 to mapOf("id" to id, "results" to list.mapIndexed { i, v -> v + ("id" to "%024x".format(id * 100L + i)) })
            }
        }
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json;charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
