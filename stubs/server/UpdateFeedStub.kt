// Stand-in for the app's two update feeds ({"update":{...}} each) and the APK files they point at, on 127.0.0.1.
package stubs.server

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Serves GET /feed1.json, /feed2.json (404 while that feed offers nothing) and /apk/NAME for each offered release. */
class UpdateFeedStub(dataFile: File, private val port: Int = 0) {
    private val gson = Gson()
    private val data: Map<String, Any?> = gson.fromJson(dataFile.readText(), object : TypeToken<Map<String, Any?>>() {}.type)
    private val apkBytes = (data["apkBytes"] as Number).toInt()
    private var http: HttpServer? = null

    /** The release each feed offers (apkName, apkVersionCode, apkVersionName, apkDescription, forced), null for none. */
    @Suppress("UNCHECKED_CAST")
    val feeds: MutableList<Map<String, Any?>?> = (data["feeds"] as List<Map<String, Any?>?>).toMutableList()
    /** The paths asked for, in order. */
    val served = CopyOnWriteArrayList<String>()
    val url: String get() = "http://127.0.0.1:${http!!.address.port}"
    fun feedUrl(n: Int) = "$url/feed$n.json"

    /** The APK published under [name]: a zip holding a manifest entry named after the release, padded to apkBytes. */
    fun apk(name: String): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip ->
            zip.setLevel(0)
            zip.putNextEntry(ZipEntry("AndroidManifest.xml").apply { time = 315532800000L }); zip.write(name.toByteArray())
            zip.putNextEntry(ZipEntry("classes.dex").apply { time = 315532800000L }); zip.write(ByteArray(apkBytes) { (it * 31 + name.length).toByte() })
        }
    }.toByteArray()

    fun start(): UpdateFeedStub {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply { createContext("/", ::handle); start() }
        return this
    }

    fun stop() { http?.stop(0) }

    private fun handle(ex: HttpExchange) = ex.use {
        val path = ex.requestURI.path.also(served::add)
        val feed = Regex("/feed(\\d)\\.json").matchEntire(path)?.groupValues?.get(1)?.toInt()
        val release = feed?.let { feeds.getOrNull(it - 1) }
        val apkName = path.removePrefix("/apk/").takeIf { path.startsWith("/apk/") && feeds.any { r -> r?.get("apkName") == it } }
        val (code, body) = when {
            ex.requestMethod != "GET" -> 405 to ByteArray(0)
            release != null -> 200 to gson.toJson(mapOf("update" to offer(release))).toByteArray()
            apkName != null -> 200 to apk(apkName)
            else -> 404 to ByteArray(0)
        }
        ex.responseHeaders.add("Content-Type", if (apkName != null) "application/vnd.android.package-archive" else "application/json")
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.write(body)
    }

    private fun offer(release: Map<String, Any?>): Map<String, Any?> {
        val name = release["apkName"] as String
        return mapOf("apkUrl" to "$url/apk/$name", "apkName" to name, "apkVersionCode" to (release["apkVersionCode"] as Number).toInt(),
            "apkVersionName" to release["apkVersionName"], "apkSize" to "${(apk(name).size + 1023) / 1024} KB",
            "apkDescription" to release["apkDescription"], "forced" to release["forced"])
    }
}
