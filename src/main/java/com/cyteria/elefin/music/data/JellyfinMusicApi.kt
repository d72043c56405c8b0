/*
 * Reads the logged-in user's music library from the media server and builds image and audio stream
 * URLs. getItems and getItem go through the private get helper, which resolves the path against
 * config.serverUrl, adds query parameters and the Authorization header, and returns the body text
 * for decoding. In getItems, caller entries in query override IncludeItemTypes or Recursive,
 * because the later map wins in +.
 */
package com.cyteria.elefin.music.data

import android.util.Log
import com.cyteria.elefin.jellyfin.JellyfinConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

private const val TAG = "JellyfinMusicApi"

/** The music library of the logged-in user, read from the server kept in [JellyfinConfig]. */
class JellyfinMusicApi(private val config: JellyfinConfig) {
    /**
     * Responses carry more fields than the data classes declare, and without ignoreUnknownKeys
     * decoding would throw on them.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Rebuilt on every read, so a new token or deviceId in config applies to the next request.
     */
    private val authHeader: String
        get() = "MediaBrowser Client=\"Elefin\", Device=\"Android TV\", DeviceId=\"${config.deviceId}\", " +
            "Version=\"1.0\", Token=\"${config.accessToken}\""

    /**
     * Runs on Dispatchers.IO because execute blocks.
     */
    private suspend fun get(path: String, query: Map<String, String> = emptyMap()): String = withContext(Dispatchers.IO) {
        val url = "${config.serverUrl}$path".toHttpUrl().newBuilder()
            .apply { query.forEach { (k, v) -> addQueryParameter(k, v) } }.build()
        client.newCall(Request.Builder().url(url).header("Authorization", authHeader).build()).execute().use {
            // A non-2xx status is logged and thrown as IOException, so callers never decode an
            // error body.
            if (!it.isSuccessful) {
                Log.w(TAG, "HTTP ${it.code} for ${url.encodedPath}")
                throw IOException("HTTP ${it.code}")
            }
            it.body!!.string()
        }
    }

    /** Items of the user's library: [types] are IncludeItemTypes, [query] adds filters and sorting. */
    suspend fun getItems(types: String, query: Map<String, String> = emptyMap()): MusicItemsResponse =
        json.decodeFromString(get("/Users/${config.userId}/Items", mapOf("IncludeItemTypes" to types, "Recursive" to "true") + query))

    suspend fun getItem(id: String): MusicItem = json.decodeFromString(get("/Users/${config.userId}/Items/$id"))

    fun imageUrl(id: String): String = "${config.serverUrl}/Items/$id/Images/Primary?maxHeight=400"

    /**
     * The token goes in the api_key query parameter, since this URL carries no Authorization
     * header.
     */
    fun streamUrl(id: String): String = "${config.serverUrl}/Audio/$id/universal?UserId=${config.userId}" +
        "&DeviceId=${config.deviceId}&Container=opus,mp3,aac,m4a,flac,wav,ogg&TranscodingContainer=mp3&AudioCodec=mp3" +
        "&api_key=${config.accessToken}"

    private companion object {
        /**
         * One client is shared by every instance, along with its connection pool.
         */
        val client = OkHttpClient()
    }
}
