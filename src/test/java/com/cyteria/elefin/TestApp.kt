package com.cyteria.elefin

import com.cyteria.elefin.database.ElefinDatabase
import com.cyteria.elefin.database.ServerConfigManager
import com.cyteria.elefin.jellyfin.JellyfinConfig
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import stubs.server.JellyfinStub
import java.io.File

/** Test set-up shared by the tests: a fresh app state and a stand-in server. */
object TestApp {
    val context get() = RuntimeEnvironment.getApplication()

    /** Robolectric gives each test a new app, but the database singletons outlive it: drop them. */
    fun freshDatabase() {
        for (cls in listOf(ServerConfigManager::class.java, ElefinDatabase::class.java)) {
            cls.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
    }

    fun jellyfin(mediaSeconds: Int = 1): JellyfinStub = JellyfinStub(File("stubs/data/jellyfin.json"), mediaSeconds = mediaSeconds).start()

    /** Logs [user] in on the stand-in over HTTP and keeps the session in JellyfinConfig, as the login screen does. */
    fun logIn(stub: JellyfinStub, user: String = "alice", password: String = "secret"): JellyfinConfig {
        val config = JellyfinConfig(context)
        val body = """{"Username":"$user","Pw":"$password"}""".toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url("${stub.url}/Users/AuthenticateByName").post(body)
            .header("Authorization", """MediaBrowser Client="test", Device="test", DeviceId="${config.deviceId}", Version="1"""").build()
        val answer = JSONObject(OkHttpClient().newCall(request).execute().use { it.body!!.string() })
        config.serverUrl = stub.url
        config.accessToken = answer.getString("AccessToken")
        config.userId = answer.getJSONObject("User").getString("Id")
        config.username = user
        return config
    }

    /** Posts [body] to [path] on [stub] with the logged-in session's token, as the app does; the call must succeed. */
    fun post(stub: JellyfinStub, path: String, body: String = "") {
        val request = Request.Builder().url("${stub.url}/$path").post(body.toRequestBody("application/json".toMediaType()))
            .header("Authorization", """MediaBrowser Client="test", Token="${JellyfinConfig(context).accessToken}"""").build()
        OkHttpClient().newCall(request).execute().use { check(it.isSuccessful) { "$path: ${it.code}" } }
    }

    /** Makes an HTTP call to a stand-in, as a person would from a shell. */
    fun post(url: String): Int =
        OkHttpClient().newCall(Request.Builder().url(url).post(ByteArray(0).toRequestBody()).build()).execute().use { it.code }
}
