// Stand-in for a Jellyfin-kind home media server (REST API + UDP discovery) on 127.0.0.1; all state in memory.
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
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.concurrent.thread

private typealias J = MutableMap<String, Any?>

private fun Map<String, Any?>.s(k: String) = this[k] as String?
private fun Map<String, Any?>.n(k: String) = (this[k] as Number?)?.toLong()
@Suppress("UNCHECKED_CAST") private fun Map<String, Any?>.list(k: String) = this[k] as List<Any?>? ?: emptyList()
@Suppress("UNCHECKED_CAST") private fun Map<String, Any?>.maps(k: String) = list(k).map { it as J }
private val J.id get() = this["Id"] as String
private val J.type get() = this["Type"] as String
private fun norm(id: String) = id.replace("-", "").lowercase()
private fun dec(s: String) = URLDecoder.decode(s, Charsets.UTF_8)
private fun uuid(s: String) = UUID.nameUUIDFromBytes(s.toByteArray()).toString().replace("-", "")
private val DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'").withZone(ZoneOffset.UTC)
private fun fmt(micros: Long) = DATE.format(Instant.ofEpochSecond(micros / 1_000_000, micros % 1_000_000 * 1000))
private val PLAYABLE = setOf("Movie", "Episode", "Audio")
private val FOLDERS = setOf("CollectionFolder", "Series", "Season", "MusicAlbum", "MusicArtist")
private val HIDDEN = setOf("Images", "Intro", "Outro", "ArtistIds", "UndecodableStream")
private val SORT_FIELDS = mapOf("sortname" to "SortName", "name" to "Name", "datecreated" to "DateCreated", "premieredate" to "PremiereDate",
    "productionyear" to "ProductionYear", "communityrating" to "CommunityRating", "criticalrating" to "CriticRating",
    "indexnumber" to "IndexNumber", "parentindexnumber" to "ParentIndexNumber")

class JellyfinStub(dataFile: File, private val port: Int = 0, discoveryPort: Int = 0, private val mediaSeconds: Int = 1) {
    private class UD(var played: Boolean = false, var pos: Long = 0, var count: Int = 0, var fav: Boolean = false, var last: Long? = null)
    private class QC(val secret: String, val code: String, val device: Map<String, String>, val added: String, var userId: String? = null)
    private class Resp(val code: Int, val type: String = "text/plain; charset=utf-8", val body: ByteArray = ByteArray(0),
                       val headers: Map<String, String> = emptyMap())
    private class Req(val method: String, val seg: List<String>, val q: Map<String, String>, val body: String,
                      val auth: Map<String, String>, val token: String?, val range: String?) {
        fun p(name: String) = q[name.lowercase()]
        fun csv(name: String) = p(name)?.split(',', '|')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
        fun bool(name: String) = p(name)?.lowercase()?.toBooleanStrictOrNull()
        fun int(name: String) = p(name)?.toIntOrNull()
    }

    private val gson = GsonBuilder().serializeNulls().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    private val mapType = object : TypeToken<MutableMap<String, Any?>>() {}.type
    private val data: J = gson.fromJson(dataFile.readText(), mapType)
    private val serverId = data.s("ServerId")!!
    private val users = data.maps("Users").onEach { it["Id"] = norm(it.id) }
    private val items = LinkedHashMap<String, J>()
    private val userData = HashMap<Pair<String, String>, UD>()
    private val tokens = HashMap<String, String>()
    private val quick = LinkedHashMap<String, QC>()
    private val received = ArrayList<Pair<String, Map<String, Any?>>>()
    private val refreshed = ArrayList<String>()
    private var scans = 0
    private var clock = 0L
    private val rnd = SecureRandom()
    private val lock = Any()
    private val wantedUdp = discoveryPort
    private val pool = Executors.newCachedThreadPool { Thread(it, "jellyfin-stub").apply { isDaemon = true } }
    private var http: HttpServer? = null
    private var udp: DatagramSocket? = null

    val url: String get() = "http://127.0.0.1:${http!!.address.port}"
    val discoveryPort: Int get() = udp?.localPort ?: wantedUdp
    /** Playback reports received, in order: ("Playing" | "Progress" | "Stopped") to the JSON body. */
    val reports: List<Pair<String, Map<String, Any?>>> get() = synchronized(lock) { received.toList() }
    val libraryScans: Int get() = synchronized(lock) { scans }
    val refreshedItems: List<String> get() = synchronized(lock) { refreshed.toList() }

    init {
        for (m in data.maps("Items")) { m["Id"] = norm(m.id); items[m.id] = m }
        items.values.forEach(::derive)
    }

    fun start(): JellyfinStub {
        val loop = InetAddress.getLoopbackAddress()
        // The discovery socket listens only on loopback and on the given port (0 picks a free
        // one). Jellyfin answers the same "who is JellyfinServer?" message on UDP port 7359.
        val sock = DatagramSocket(InetSocketAddress(loop, wantedUdp)).also { udp = it }
        http = HttpServer.create(InetSocketAddress(loop, port), 0).apply { executor = pool; createContext("/", ::handle); start() }
        thread(isDaemon = true, name = "jellyfin-discovery") { discovery(sock) }
        return this
    }

    fun stop() { http?.stop(0); udp?.close(); pool.shutdownNow() }

    // ---- data: fill in what clients expect from the compact JSON ----
    private fun derive(it: J) {
        val parent = it.s("ParentId")?.let { p -> items[p] }
        it["ServerId"] = serverId
        it.putIfAbsent("SortName", it.s("Name")!!.lowercase().replace(Regex("^(the|a|an) "), ""))
        when (it.type) {
            "Season" -> { it["SeriesId"] = parent!!.id; it["SeriesName"] = parent["Name"] }
            "Episode" -> {
                val series = items[parent!!.s("ParentId")]!!
                it["SeasonId"] = parent.id; it["SeasonName"] = parent["Name"]; it["SeriesId"] = series.id; it["SeriesName"] = series["Name"]
                it["ParentIndexNumber"] = parent["IndexNumber"]
                for (k in listOf("RunTimeTicks", "Intro", "OfficialRating")) if (k !in it && k in series) it[k] = series[k]
            }
            "MusicAlbum" -> artists(it, listOf(parent!!.id), listOf(parent.id))
            "Audio" -> {
                it["AlbumId"] = parent!!.id; it["Album"] = parent["Name"]; it.putIfAbsent("PremiereDate", parent["PremiereDate"])
                artists(it, listOf(parent.s("ParentId")), it.list("ArtistIds").ifEmpty { listOf(parent.s("ParentId")) })
            }
        }
        it.s("PremiereDate")?.let { d -> it.putIfAbsent("ProductionYear", d.take(4).toLong()) }
        it.putIfAbsent("DateCreated", it["PremiereDate"] ?: "2024-01-01T00:00:00.0000000Z")
        if ("People" in it) it["People"] = it.maps("People").map { p -> LinkedHashMap(p).apply { putIfAbsent("Name", items[p.s("Id")]?.get("Name")) } }
        it["IsFolder"] = it.type in FOLDERS
        it["LocationType"] = "FileSystem"
        val imgs = it.list("Images").takeIf { _ -> "Images" in it } ?: listOf("Primary")
        it["ImageTags"] = imgs.filter { t -> t != "Backdrop" }.associate { t -> t to uuid(it.id + t) }
        it["BackdropImageTags"] = if ("Backdrop" in imgs) listOf(uuid(it.id + "Backdrop")) else emptyList()
        if (it.type in PLAYABLE) media(it)
    }

    private fun artists(it: J, album: List<Any?>, track: List<Any?>) {
        fun refs(ids: List<Any?>) = ids.map { a -> mapOf("Id" to a, "Name" to items[a]!!["Name"]) }
        it["AlbumArtist"] = items[album.first()]!!["Name"]; it["AlbumArtists"] = refs(album)
        it["ArtistItems"] = refs(track); it["Artists"] = refs(track).map { a -> a["Name"] }
    }

    @Suppress("UNCHECKED_CAST")
    private fun media(it: J) {
        val video = it.type != "Audio"
        val streams = (it["MediaStreams"] ?: data[if (video) "VideoStreams" else "AudioStreams"]) as List<*>
        val copies = streams.map { st -> LinkedHashMap(st as J).apply {
            for (k in listOf("IsDefault", "IsForced", "IsExternal", "IsInterlaced", "IsTextSubtitleStream", "IsHearingImpaired")) putIfAbsent(k, false)
            this["SupportsExternalStream"] = this["IsTextSubtitleStream"]
            if (this["IsExternal"] == true) {
                this["DeliveryMethod"] = "External"; this["DeliveryUrl"] = "/Videos/${it.id}/${it.id}/Subtitles/${this["Index"]}/0/Stream.srt"
            }
        } }
        if (video) it.putIfAbsent("Chapters", data["Chapters"])
        it["MediaType"] = if (video) "Video" else "Audio"
        val container = if (video) "mkv" else "flac"
        val bitrate = if (video) 8_000_000L else 900_000L
        it["Path"] = "/media/${it.type.lowercase()}/${it["Name"]}.$container"; it["Container"] = container; it["MediaStreams"] = copies
        it["MediaSources"] = listOf(linkedMapOf("Id" to it.id, "Path" to it["Path"], "Container" to container, "Name" to it["Name"],
            "Size" to bitrate / 8 * (it.n("RunTimeTicks") ?: 0) / 10_000_000, "Bitrate" to bitrate, "RunTimeTicks" to it["RunTimeTicks"],
            "Protocol" to "File", "Type" to "Default", "IsRemote" to false, "SupportsDirectPlay" to true, "SupportsDirectStream" to true,
            "SupportsTranscoding" to true, "RequiresOpening" to false, "RequiresClosing" to false, "IsInfiniteStream" to false,
            "DefaultAudioStreamIndex" to copies.firstOrNull { s -> s["Type"] == "Audio" && s["IsDefault"] == true }?.get("Index"),
            "MediaStreams" to copies))
    }

    // ---- user data ----
    private fun ud(uid: String, id: String) = userData.getOrPut(uid to id) { UD() }
    private fun tick(): Long { clock = maxOf(clock + 1, System.currentTimeMillis() * 1000); return clock }
    private fun children(id: String) = items.values.filter { it["ParentId"] == id }
    private fun descendants(id: String): List<J> = children(id).flatMap { listOf(it) + descendants(it.id) }
    private fun isShow(it: J) = it.type == "Series" || it.type == "Season"
    private fun episodes(it: J) = (if (it.type == "Season") children(it.id) else descendants(it.id)).filter { e -> e.type == "Episode" }
        .sortedWith(compareBy({ e -> e.n("ParentIndexNumber") }, { e -> e.n("IndexNumber") }))
    private fun played(uid: String, it: J) =
        if (isShow(it)) episodes(it).let { e -> e.isNotEmpty() && e.all { x -> ud(uid, x.id).played } } else ud(uid, it.id).played
    private fun lastPlayed(uid: String, it: J) =
        if (isShow(it)) episodes(it).mapNotNull { e -> ud(uid, e.id).last }.maxOrNull() else ud(uid, it.id).last

    private fun userDataDto(uid: String, it: J): J {
        val u = ud(uid, it.id); val rt = it.n("RunTimeTicks") ?: 0
        val m: J = linkedMapOf("PlaybackPositionTicks" to u.pos, "PlayCount" to u.count, "IsFavorite" to u.fav, "Played" to played(uid, it),
            "PlayedPercentage" to (if (rt > 0) u.pos * 100.0 / rt else 0.0), "Key" to it.id, "ItemId" to it.id)
        if (isShow(it)) {
            val e = episodes(it); val unplayed = e.count { x -> !ud(uid, x.id).played }
            m["UnplayedItemCount"] = unplayed; m["PlayedPercentage"] = if (e.isEmpty()) 0.0 else (e.size - unplayed) * 100.0 / e.size
        }
        lastPlayed(uid, it)?.let { t -> m["LastPlayedDate"] = fmt(t) }
        return m
    }

    private fun dto(uid: String, it: J): J {
        val m: J = LinkedHashMap(it); HIDDEN.forEach(m::remove)
        if (it["IsFolder"] == true) m["ChildCount"] = children(it.id).size
        m["UserData"] = userDataDto(uid, it)
        return m
    }

    private fun setPlayed(uid: String, it: J, played: Boolean) {
        for (t in if (isShow(it)) episodes(it) else listOf(it)) ud(uid, t.id).apply { this.played = played; pos = 0; if (played) { count++; last = tick() } }
    }

    // ---- item queries ----
    private fun query(r: Req, uid: String): List<J> {
        val inc = r.csv("IncludeItemTypes").map { it.lowercase() }; val exc = r.csv("ExcludeItemTypes").map { it.lowercase() }
        val ids = r.csv("Ids").map(::norm); val parent = r.p("ParentId")?.let(::norm)
        var list = when {
            ids.isNotEmpty() -> ids.mapNotNull { items[it] }
            parent != null -> if (r.bool("Recursive") == true) descendants(parent) else children(parent)
            r.bool("Recursive") == true -> items.values.filter { inc.isNotEmpty() || it.type != "Person" && it.type != "CollectionFolder" }
            else -> libraries()
        }
        val genres = r.csv("Genres").map { it.lowercase() }; val persons = r.csv("PersonIds").map(::norm)
        val years = r.csv("Years").mapNotNull { it.toLongOrNull() }; val filters = r.csv("Filters").map { it.lowercase() }
        val providers = r.csv("AnyProviderIdEquals").map { it.lowercase() }
        val term = r.p("SearchTerm")?.lowercase(); val starts = r.p("NameStartsWith")?.lowercase(); val less = r.p("NameLessThan")?.lowercase()
        val isPlayed = r.bool("IsPlayed") ?: if ("isplayed" in filters) true else if ("isunplayed" in filters) false else null
        val isFav = r.bool("IsFavorite") ?: if ("isfavorite" in filters) true else null
        val hasTmdb = r.bool("HasTmdbId")
        val artistIds = r.csv("ArtistIds").map(::norm); val albumArtistIds = r.csv("AlbumArtistIds").map(::norm)
        list = list.filter { item ->
            val u = ud(uid, item.id); val sn = item.s("SortName")!!.lowercase()
            @Suppress("UNCHECKED_CAST") val prov = item["ProviderIds"] as Map<String, Any?>? ?: emptyMap()
            (inc.isEmpty() || item.type.lowercase() in inc) && item.type.lowercase() !in exc &&
                (genres.isEmpty() || item.list("Genres").any { g -> (g as String).lowercase() in genres }) &&
                (persons.isEmpty() || item.maps("People").any { p -> p.s("Id") in persons }) &&
                (years.isEmpty() || item.n("ProductionYear")?.let { y -> y in years } == true) &&
                (term == null || item.s("Name")!!.lowercase().contains(term)) &&
                (starts == null || sn.startsWith(starts)) && (less == null || sn < less) &&
                (isPlayed == null || played(uid, item) == isPlayed) && (isFav == null || u.fav == isFav) &&
                ("isresumable" !in filters || u.pos > 0 && !u.played) &&
                (providers.isEmpty() || prov.any { (k, v) -> "${k.lowercase()}.${v.toString().lowercase()}" in providers }) &&
                (hasTmdb == null || prov.keys.any { k -> k.equals("tmdb", true) } == hasTmdb) &&
                (artistIds.isEmpty() || item.maps("ArtistItems").any { a -> a.s("Id") in artistIds }) &&
                (albumArtistIds.isEmpty() || item.maps("AlbumArtists").any { a -> a.s("Id") in albumArtistIds })
        }
        return sort(list, r.csv("SortBy").ifEmpty { listOf("ParentIndexNumber", "IndexNumber", "SortName") }, r.csv("SortOrder"), uid)
    }

    private fun sort(list: List<J>, keys: List<String>, orders: List<String>, uid: String): List<J> {
        val shuffle = list.associate { it.id to rnd.nextDouble() }
        fun key(it: J, k: String): Comparable<*>? = when (val f = k.lowercase()) {
            "random" -> shuffle[it.id]
            "dateplayed" -> lastPlayed(uid, it)
            else -> when (val v = SORT_FIELDS[f]?.let { name -> it[name] }) { is Number -> v.toDouble(); is String -> v.lowercase(); else -> null }
        }
        var cmp = Comparator<J> { _, _ -> 0 }
        keys.forEachIndexed { i, k ->
            val c = Comparator<J> { a, b -> compareValues(key(a, k), key(b, k)) }
            cmp = cmp.then(if ((orders.getOrNull(i) ?: orders.firstOrNull()).equals("Descending", true)) c.reversed() else c)
        }
        return list.sortedWith(cmp)
    }

    private fun libraries() = items.values.filter { it.type == "CollectionFolder" }

    /** Items below ParentId (any depth) or everywhere, limited to IncludeItemTypes (or [default] when none given). */
    private fun scope(r: Req, default: Set<String> = emptySet()): List<J> {
        val inc = r.csv("IncludeItemTypes").ifEmpty { default.toList() }.map { it.lowercase() }
        val parent = r.p("ParentId")?.let(::norm)
        return (if (parent != null) descendants(parent) else items.values.toList()).filter { inc.isEmpty() || it.type.lowercase() in inc }
    }

    private fun page(r: Req, list: List<J>, map: (J) -> Any?): Resp {
        val start = (r.int("StartIndex") ?: 0).coerceIn(0, list.size)
        val end = r.int("Limit")?.let { minOf(list.size, start + maxOf(0, it)) } ?: list.size
        return json(linkedMapOf("Items" to list.subList(start, end).map(map), "TotalRecordCount" to list.size, "StartIndex" to start))
    }

    private fun nextUp(r: Req, uid: String): Resp {
        val sid = r.p("SeriesId")?.let(::norm); val parent = r.p("ParentId")?.let(::norm)
        val next = items.values.filter { it.type == "Series" && (sid == null || it.id == sid) && (parent == null || it["ParentId"] == parent) }
            .mapNotNull { series ->
                val eps = episodes(series)
                val lastPlayed = eps.indexOfLast { ud(uid, it.id).played }
                val from = if (lastPlayed >= 0) lastPlayed + 1 else eps.indexOfFirst { ud(uid, it.id).pos > 0 }.takeIf { it >= 0 } ?: return@mapNotNull null
                val ep = eps.drop(from).firstOrNull { !ud(uid, it.id).played } ?: return@mapNotNull null
                ep to (lastPlayed(uid, series) ?: 0)
            }.sortedByDescending { it.second }.map { it.first }
        return page(r, next) { dto(uid, it) }
    }

    // ---- HTTP ----
    private fun handle(ex: HttpExchange) = ex.use {
        val resp = try { val r = parse(ex); synchronized(lock) { route(r) } } catch (e: Exception) { text(500, e.toString()) }
        if (System.getProperty("stubs.verbose") != null) System.err.println("${ex.requestMethod} ${ex.requestURI} -> ${resp.code}")
        resp.headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
        if (resp.code != 204) ex.responseHeaders.set("Content-Type", resp.type)
        ex.sendResponseHeaders(resp.code, if (resp.body.isEmpty()) -1 else resp.body.size.toLong())
        if (resp.body.isNotEmpty()) ex.responseBody.write(resp.body)
    }

    private fun parse(ex: HttpExchange): Req {
        val q = HashMap<String, String>()
        ex.requestURI.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.forEach { kv ->
            val parts = kv.split('=', limit = 2); q.putIfAbsent(dec(parts[0]).lowercase(), dec(parts.getOrElse(1) { "" }))
        }
        val h = ex.requestHeaders
        val auth = Regex("""(\w+)="([^"]*)"""").findAll(h.getFirst("Authorization") ?: h.getFirst("X-Emby-Authorization") ?: "")
            .associate { it.groupValues[1].lowercase() to dec(it.groupValues[2]) }
        return Req(ex.requestMethod.uppercase(), ex.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map(::dec), q,
            ex.requestBody.readBytes().toString(Charsets.UTF_8), auth, auth["token"] ?: h.getFirst("X-Emby-Token") ?: q["api_key"] ?: q["apikey"],
            h.getFirst("Range"))
    }

    private fun body(r: Req): Map<String, Any?> = if (r.body.isBlank()) emptyMap() else gson.fromJson(r.body, mapType)
    private fun json(x: Any?) = Resp(200, "application/json; charset=utf-8", gson.toJson(x).toByteArray())
    private fun text(code: Int, s: String) = Resp(code, body = s.toByteArray())
    private val notFound get() = text(404, "Not found")
    private val noContent get() = Resp(204)
    private fun item(id: String) = items[norm(id)]
    private fun user(id: String) = users.find { it.id == id }
    private fun info() = linkedMapOf("ServerName" to data["ServerName"], "Version" to data["Version"], "Id" to serverId, "LocalAddress" to url,
        "ProductName" to "Jellyfin Server", "StartupWizardCompleted" to true)
    private fun userDto(u: J) = linkedMapOf("Name" to u["Name"], "ServerId" to serverId, "Id" to u.id, "HasPassword" to (u["Password"] != ""),
        "HasConfiguredPassword" to (u["Password"] != ""), "HasConfiguredEasyPassword" to false, "EnableAutoLogin" to false)
    private fun login(u: J): Resp {
        val t = hex(32); tokens[t] = u.id
        return json(linkedMapOf("User" to userDto(u), "AccessToken" to t, "ServerId" to serverId))
    }
    private fun hex(n: Int) = ByteArray(n / 2).also(rnd::nextBytes).joinToString("") { "%02x".format(it) }
    private fun qcDto(qc: QC) = linkedMapOf("Authenticated" to (qc.userId != null), "Secret" to qc.secret, "Code" to qc.code,
        "DeviceId" to qc.device["deviceid"], "DeviceName" to qc.device["device"], "AppName" to qc.device["client"],
        "AppVersion" to qc.device["version"], "DateAdded" to qc.added)

    private fun route(r: Req): Resp {
        val s = r.seg.map { it.lowercase() }; val s0 = s.firstOrNull()
        fun m(vararg p: String) = p.size == s.size && p.indices.all { p[it] == "*" || p[it] == s[it] }
        val me = r.token?.let { tokens[it] }?.let(::user)
        val get = r.method == "GET"; val post = r.method == "POST"; val del = r.method == "DELETE"
        fun a(block: (J) -> Resp) = if (me == null) text(401, "Unauthorized") else block(me)
        // the user whose data is read or written: /Users/{id}/..., else ?userId=, else the token's user
        fun u(block: (String) -> Resp) = a { who ->
            val id = (if (s0 == "users" && s.size > 2) r.seg[1] else r.p("UserId"))?.let(::norm) ?: who.id
            if (user(id) == null) text(404, "Unknown user") else block(id)
        }
        fun withItem(id: String, block: (J) -> Resp) = item(id)?.let(block) ?: notFound
        return when {
            get && m("system", "info", "public") -> json(info())
            get && m("system", "info") -> a { json(info()) }
            // Passwords are compared as plain text from the data file, and a missing Pw counts as
            // an empty one. Jellyfin checks against a stored password hash instead.
            post && m("users", "authenticatebyname") -> body(r).let { b ->
                users.find { it.s("Name").equals(b["Username"] as String?, true) && it["Password"] == (b["Pw"] ?: "") }?.let(::login)
                    ?: text(401, "Invalid user name or password")
            }
            // Always true here. Jellyfin answers from its server setting for Quick Connect.
            get && m("quickconnect", "enabled") -> json(true)
            get && m("branding", "css") -> Resp(200, "text/css; charset=utf-8", (data.s("CustomCss") ?: "").toByteArray())
            (get || post) && m("quickconnect", "initiate") -> {
                // A pending request stays in quick until a client redeems it, and it never
                // expires. Jellyfin drops unanswered Quick Connect requests after a timeout.
                var code: String; do code = "%06d".format(rnd.nextInt(1_000_000)) while (quick.values.any { it.code == code })
                val qc = QC(hex(64), code, r.auth, fmt(System.currentTimeMillis() * 1000)); quick[qc.secret] = qc; json(qcDto(qc))
            }
            get && m("quickconnect", "connect") -> r.p("Secret")?.let { quick[it] }?.let { json(qcDto(it)) } ?: text(404, "Unknown secret")
            post && m("quickconnect", "authorize") -> {
                // The token's user authorizes the code. Without a token, a UserName or UserId
                // query parameter is enough here, while Jellyfin requires a signed-in user for
                // this call.
                val who = me ?: r.p("UserName")?.let { n -> users.find { it.s("Name").equals(n, true) } } ?: r.p("UserId")?.let { user(norm(it)) }
                val qc = quick.values.find { it.code == r.p("Code") && it.userId == null }
                when { who == null -> text(401, "Unauthorized"); qc == null -> text(404, "Unknown code"); else -> { qc.userId = who.id; json(true) } }
            }
            post && m("users", "authenticatewithquickconnect") -> {
                val qc = (body(r)["Secret"] as String?)?.let { quick[it] }
                when { qc == null -> text(400, "Unknown secret"); qc.userId == null -> text(401, "Not authorized yet")
                    else -> { quick.remove(qc.secret); login(user(qc.userId!!)!!) } }
            }
            // Every image is a solid PNG colored from the hash of the item id and sized only by
            // type: 160x90 for backdrop, 120x40 for logo, otherwise 60x90. Size and quality
            // parameters are ignored, whereas Jellyfin serves the stored artwork and resizes it on
            // request.
            get && s.size in 4..5 && s0 == "items" && s[2] == "images" -> image(r.seg[1], s[3], s.getOrNull(4)?.toIntOrNull() ?: 0)
            get && m("users", "me") -> a { json(userDto(it)) }
            get && (m("users", "*", "views") || m("userviews")) -> u { uid -> page(r, libraries()) { dto(uid, it) } }
            get && (m("users", "*", "items", "resume") || m("useritems", "resume")) -> u { uid ->
                page(r, scope(r).filter { ud(uid, it.id).let { x -> x.pos > 0 && !x.played } }.sortedByDescending { ud(uid, it.id).last }) { dto(uid, it) }
            }
            // Items come back newest DateCreated first, with no grouping of episodes or tracks
            // under their series or album, which Jellyfin's Latest endpoint does by default.
            get && (m("users", "*", "items", "latest") || m("items", "latest")) -> u { uid ->
                val latest = scope(r, setOf("Movie", "Episode", "MusicAlbum")).sortedByDescending { it.s("DateCreated") }
                json(latest.take(r.int("Limit") ?: 20).map { dto(uid, it) })
            }
            get && (m("users", "*", "items") || m("items")) -> u { uid -> page(r, query(r, uid)) { dto(uid, it) } }
            get && (m("users", "*", "items", "*") || m("items", "*")) -> u { uid -> withItem(r.seg.last()) { json(dto(uid, it)) } }
            get && m("users", "*") -> a { user(norm(r.seg[1]))?.let { json(userDto(it)) } ?: text(404, "Unknown user") }
            get && m("shows", "nextup") -> u { uid -> nextUp(r, uid) }
            get && m("shows", "*", "seasons") -> u { uid ->
                withItem(r.seg[1]) { se -> page(r, children(se.id).filter { it.type == "Season" }.sortedBy { it.n("IndexNumber") }) { dto(uid, it) } }
            }
            get && m("shows", "*", "episodes") -> u { uid -> withItem(r.seg[1]) { se ->
                var eps = episodes(se)
                r.p("SeasonId")?.let { sid -> eps = eps.filter { it["SeasonId"] == norm(sid) } }
                r.p("StartItemId")?.let { st -> eps = eps.dropWhile { it.id != norm(st) } }
                page(r, eps) { dto(uid, it) }
            } }
            get && m("items", "*", "similar") -> u { uid -> withItem(r.seg[1]) { x ->
                val g = x.list("Genres").toSet(); fun shared(o: J) = o.list("Genres").count { it in g }
                page(r, items.values.filter { it.type == x.type && it.id != x.id && shared(it) > 0 }.sortedByDescending(::shared)) { dto(uid, it) }
            } }
            get && m("genres") -> a { _ ->
                val names = scope(r).flatMap { it.list("Genres") }.map { it as String }.distinctBy { it.lowercase() }.sortedBy { it.lowercase() }
                page(r, names.map { linkedMapOf<String, Any?>("Name" to it, "Id" to uuid("genre:" + it.lowercase()), "Type" to "Genre") }) { it }
            }
            (post || del) && (m("users", "*", "playeditems", "*") || m("userplayeditems", "*")) -> u { uid ->
                withItem(r.seg.last()) { setPlayed(uid, it, post); json(userDataDto(uid, it)) }
            }
            (post || del) && (m("users", "*", "favoriteitems", "*") || m("userfavoriteitems", "*")) -> u { uid ->
                withItem(r.seg.last()) { ud(uid, it.id).fav = post; json(userDataDto(uid, it)) }
            }
            post && (m("sessions", "playing") || m("sessions", "playing", "progress") || m("sessions", "playing", "stopped")) -> a { report(r, it.id) }
            // Only counts the call so a test can read it through libraryScans. No item is added or
            // changed, unlike Jellyfin, which rescans its libraries.
            post && m("library", "refresh") -> a { scans++; noContent }
            // Only records the id in refreshedItems, and the item keeps the data it was loaded
            // with. Jellyfin refreshes the item's metadata instead.
            post && m("items", "*", "refresh") -> a { withItem(r.seg[1]) { refreshed += it.id; noContent } }
            get && m("mediasegments", "*") -> a { withItem(r.seg[1]) { x ->
                val segs = listOf("Intro", "Outro").mapNotNull { t -> x.list(t).takeIf { it.size == 2 }?.let { l ->
                    linkedMapOf("Id" to uuid(x.id + t), "ItemId" to x.id, "Type" to t, "StartTicks" to l[0], "EndTicks" to l[1]) } }
                json(linkedMapOf("Items" to segs, "TotalRecordCount" to segs.size, "StartIndex" to 0))
            } }
            get && m("persons", "*") -> u { uid ->
                (item(r.seg[1]) ?: items.values.find { it.type == "Person" && it.s("Name").equals(r.seg[1], true) })
                    ?.takeIf { it.type == "Person" }?.let { json(dto(uid, it)) } ?: notFound
            }
            // The playlist always lists mediaSeconds one-second entries that all serve the same
            // silent MP3, whatever codec or bitrate the query asks for. Jellyfin transcodes the
            // item into the segments.
            get && m("videos", "*", "master.m3u8") -> a { withItem(r.seg[1]) { _ ->
                val key = r.token?.let { "?api_key=$it" } ?: ""
                Resp(200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n" +
                    "#EXT-X-PLAYLIST-TYPE:VOD\n" + (0 until mediaSeconds).joinToString("") { "#EXTINF:1.019,\nhls/$it.mp3$key\n" } + "#EXT-X-ENDLIST\n").toByteArray())
            } }
            get && m("videos", "*", "hls", "*") && s[3].endsWith(".mp3") -> a { withItem(r.seg[1]) { ranged(r, mp3, "audio/mpeg") } }
            // Every playable item streams the same generated silent WAV, or its undecodable copy,
            // regardless of the static, container or codec parameters. Jellyfin sends the item's
            // own file or a transcode of it.
            get && s.size == 3 && (s0 == "videos" || s0 == "audio") && (s[2].startsWith("stream") || s0 == "audio" && s[2] == "universal") ->
                a { withItem(r.seg[1]) { if (it.type in PLAYABLE) ranged(r, if (it["UndecodableStream"] == true) undecodable else wav, "audio/wav") else notFound } }
            get && s.size in 6..7 && s0 == "videos" && s[3] == "subtitles" && s.last().startsWith("stream.") ->
                a { withItem(r.seg[1]) { subtitles(it, r.seg[4], s.last()) } }
            else -> text(404, "Not found: ${r.method} /${r.seg.joinToString("/")}")
        }
    }

    private fun report(r: Req, uid: String): Resp {
        val b = body(r); val kind = if (r.seg.size == 2) "Playing" else r.seg[2].lowercase().replaceFirstChar { it.uppercase() }
        received += kind to b
        if (System.getProperty("stubs.verbose") != null) System.err.println("report $kind $b")
        val it = (b["ItemId"] as String?)?.let(::item); val pos = (b["PositionTicks"] as Number?)?.toLong()
        if (it != null && pos != null && kind != "Playing") ud(uid, it.id).apply {
            val rt = it.n("RunTimeTicks") ?: 0
            // A stop at or past 90% of RunTimeTicks marks the item played and resets the position
            // to 0, as Jellyfin does by default; for example, with RunTimeTicks 1000, a stop at
            // 900 counts as played. Any earlier position is kept, even a very early one that
            // Jellyfin's minimum resume percentage would reset to 0.
            if (kind == "Stopped" && rt > 0 && pos >= rt * 9 / 10) { played = true; this.pos = 0; count++ } else this.pos = pos
            last = tick()
        }
        return noContent
    }

    // ---- generated media ----
    private fun image(id: String, type: String, index: Int): Resp {
        val it = item(id) ?: return notFound
        @Suppress("UNCHECKED_CAST") val tags = if (type == "backdrop") it.list("BackdropImageTags")
            else (it["ImageTags"] as Map<String, Any?>).filterKeys { k -> k.equals(type, true) }.values.toList()
        if (index !in tags.indices) return text(404, "No such image")
        val (w, h) = when (type) { "backdrop" -> 160 to 90; "logo" -> 120 to 40; else -> 60 to 90 }
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color(it.id.hashCode() and 0xFFFFFF); fillRect(0, 0, w, h); dispose() }
        return Resp(200, "image/png", ByteArrayOutputStream().also { o -> ImageIO.write(img, "png", o) }.toByteArray())
    }

    /** [mediaSeconds] of 8 kHz mono 16-bit silence, the file every playable item streams. */
    private val wav: ByteArray = ByteBuffer.allocate(44 + 16000 * mediaSeconds).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()).putInt(36 + 16000 * mediaSeconds).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(16000 * mediaSeconds)
    }.array()

    /**
     * What an item marked UndecodableStream streams directly (its transcoded stream plays): the same file marked as MS
     * ADPCM, an encoding that ExoPlayer reads no WAV of and mpv would play.
     */
    private val undecodable: ByteArray = wav.copyOf().also { it[20] = 2 }

    /** About one second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono, zero side info), each HLS segment. */
    private val mp3: ByteArray = ByteArray(417 * 39).also { a ->
        for (i in a.indices step 417) byteArrayOf(0xFF.toByte(), 0xFB.toByte(), 0x90.toByte(), 0xC4.toByte()).copyInto(a, i)
    }

    private fun ranged(r: Req, bytes: ByteArray, type: String): Resp {
        val n = bytes.size; val all = mapOf("Accept-Ranges" to "bytes")
        val (a, b) = Regex("""bytes=(\d*)-(\d*)""").find(r.range ?: "")?.destructured ?: return Resp(200, type, bytes, all)
        val start = if (a.isEmpty()) maxOf(0, n - (b.toIntOrNull() ?: n + 1)) else a.toInt()
        val end = if (a.isEmpty() || b.isEmpty()) n - 1 else minOf(b.toInt(), n - 1)
        if ((a.isEmpty() && b.isEmpty()) || start >= n || start > end) return Resp(416, headers = mapOf("Content-Range" to "bytes */$n"))
        return Resp(206, type, bytes.copyOfRange(start, end + 1), all + ("Content-Range" to "bytes $start-$end/$n"))
    }

    private fun subtitles(it: J, index: String, file: String): Resp {
        val st = it.maps("MediaStreams").find { x -> x["Type"] == "Subtitle" && x.n("Index")?.toString() == index } ?: return notFound
        val vtt = file.endsWith(".vtt"); val sep = if (vtt) "." else ","; val lang = st.s("Language") ?: "und"
        // Two fixed cues naming the stream's language and the item's name are generated for any
        // subtitle stream. Jellyfin serves the subtitle's real text.
        val cues = listOf(1 to 3, 4 to 6).mapIndexed { i, (from, to) ->
            "${i + 1}\n00:00:0$from${sep}000 --> 00:00:0$to${sep}000\n[$lang] ${it["Name"]}, line ${i + 1}\n" }
        return Resp(200, if (vtt) "text/vtt; charset=utf-8" else "application/x-subrip; charset=utf-8",
            ((if (vtt) "WEBVTT\n\n" else "") + cues.joinToString("\n")).toByteArray())
    }

    private fun discovery(sock: DatagramSocket) {
        val buf = ByteArray(2048)
        while (!sock.isClosed) try {
            val p = DatagramPacket(buf, buf.size); sock.receive(p)
            if (String(p.data, 0, p.length).contains("who is JellyfinServer?", true)) {
                val out = gson.toJson(linkedMapOf("Address" to url, "Id" to serverId, "Name" to data["ServerName"], "EndpointAddress" to null)).toByteArray()
                sock.send(DatagramPacket(out, out.size, p.socketAddress))
            }
        } catch (e: Exception) { if (!sock.isClosed) System.err.println("discovery: $e") }
    }
}
