package com.cyteria.elefin.danmu.dandanplay

import com.cyteria.elefin.jellyfin.AppSettings
import com.dravinor.danmaku.api.DanmakuItem
import com.dravinor.danmaku.api.DanmakuMode
import com.dravinor.danmaku.api.DanmakuSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

@Serializable private class SearchResult(val animes: List<Anime> = emptyList())
@Serializable private class Anime(val animeTitle: String = "", val episodes: List<Episode> = emptyList())
@Serializable private class Episode(val episodeId: Long, val episodeTitle: String = "")
@Serializable private class CommentResult(val comments: List<Comment> = emptyList())
/** [p] is "seconds,mode,colour,user"; mode 4 is bottom, 5 top, the others scroll. [m] is the text. */
@Serializable private class Comment(val p: String, val m: String)

/**
 * Fetches the bullet comments of an episode from the dandanplay service at [AppSettings.danmakuServerUrl]: the
 * title and episode number are read with [AnimeEpisodeParser], the episode is found by a search, then its comments
 * are fetched.
 */
class DanmakuProvider(private val settings: AppSettings, private val client: OkHttpClient = OkHttpClient()) {
    private val json = Json { ignoreUnknownKeys = true }

    /** The episode's comments; null when the service knows no such episode. Throws when the service can't be asked. */
    suspend fun fetch(subjectName: String, episodeName: String): DanmakuSession? = withContext(Dispatchers.IO) {
        val title = AnimeEpisodeParser.extract(subjectName).first
        val episode = AnimeEpisodeParser.extract(episodeName).second
        val base = settings.danmakuServerUrl.trimEnd('/')
        val search = "$base/api/v2/search/episodes".toHttpUrl().newBuilder().addQueryParameter("anime", title)
        // "05" is asked as 5; "movie" and Chinese numerals go as they are.
        if (episode != null) search.addQueryParameter("episode", episode.toIntOrNull()?.toString() ?: episode)
        val animes = json.decodeFromString<SearchResult>(get(search.build().toString())).animes
        val anime = animes.firstOrNull { it.animeTitle.equals(title, ignoreCase = true) } ?: animes.firstOrNull()
        val found = anime?.episodes?.firstOrNull() ?: return@withContext null
        val comments = json.decodeFromString<CommentResult>(get("$base/api/v2/comment/${found.episodeId}")).comments
        DanmakuSession(comments.map { c ->
            val p = c.p.split(',')
            val mode = when (p[1]) { "4" -> DanmakuMode.Bottom; "5" -> DanmakuMode.Top; else -> DanmakuMode.Scroll }
            DanmakuItem((p[0].toDouble() * 1000).toLong(), mode, p[2].toInt(), c.m)
        })
    }

    private fun get(url: String): String =
        client.newCall(Request.Builder().url(url).header("Accept", "application/json").build()).execute().use {
            if (!it.isSuccessful) throw IOException("dandanplay answered ${it.code} for $url")
            it.body!!.string()
        }
}
