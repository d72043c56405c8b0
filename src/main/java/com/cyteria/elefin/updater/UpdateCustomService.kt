package com.cyteria.elefin.updater

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches the update description ({"update": {...}}) from the first feed, or from the second one.
 * The feed addresses come from the settings; an empty address is not checked.
 */
object UpdateCustomService {
    var feedUrl = ""
    var secondFeedUrl = ""

    private val client = OkHttpClient()
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun getLatestRelease(): CustomData? = fetch(feedUrl)

    suspend fun getLatestReleaseFromSecondFeed(): CustomData? = fetch(secondFeedUrl)

    private suspend fun fetch(url: String): CustomData? = withContext(Dispatchers.IO) {
        if (url.isEmpty()) return@withContext null
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (response.isSuccessful) json.decodeFromString<CustomData>(response.body!!.string()) else null
        }
    }
}
