package com.cyteria.elefin.jellyfin

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.Headers
import okhttp3.Headers.Companion.headersOf
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * The media server's REST API for the signed-in user. The connection (address, token, user id,
 * device id) is read from [JellyfinConfig] at every call, so a login or a server switch applies at
 * once; every request carries the MediaBrowser authorization header.
 *
 * A failed call (no answer, or a status outside 2xx) is logged and gives null, false or an empty
 * list. getSeasons, getEpisodes, getMoviesByPerson and getMoviesByGenre throw instead: their
 * callers catch the failure so that the lists already shown stay as they were.
 */
class JellyfinApiService(context: Context) {
    private val config = JellyfinConfig(context)

    // ---- login ----

    /** The ServerName of /System/Info/Public at [serverUrl]; null when nothing answers there or the answer is not a server's. */
    suspend fun getPublicServerName(serverUrl: String): String? = orDefault(null, "Server info of $serverUrl") {
        val info = json.parseToJsonElement(send("GET", "System/Info/Public", server = serverUrl)).jsonObject
        info["ServerName"]?.jsonPrimitive?.contentOrNull
    }

    /** Logs in with a user name and password; on success the token, user id, name and password are stored. */
    suspend fun authenticateByName(username: String, password: String): Boolean = orDefault(false, "Login of $username") {
        val request = buildJsonObject {
            put("Username", username)
            put("Pw", password)
        }
        val result = json.parseToJsonElement(send("POST", "Users/AuthenticateByName", body = request.toString())).jsonObject
        val user = json.decodeFromJsonElement<UserInfo>(result.getValue("User"))
        config.accessToken = result.getValue("AccessToken").jsonPrimitive.content
        config.userId = user.Id
        config.username = username
        config.password = password
        true
    }

    /** Starts a Quick Connect request: the secret to poll with, and the code the user enters on another device. */
    suspend fun initiateQuickConnect(): Pair<String, String>? = orDefault(null, "Quick Connect start") {
        val state = json.parseToJsonElement(send("POST", "QuickConnect/Initiate")).jsonObject
        state.getValue("Secret").jsonPrimitive.content to state.getValue("Code").jsonPrimitive.content
    }

    /** Whether another device has approved the Quick Connect request of [secret]. */
    suspend fun isQuickConnectAuthorized(secret: String): Boolean = orDefault(false, "Quick Connect state") {
        val state = json.parseToJsonElement(send("GET", "QuickConnect/Connect", mapOf("Secret" to secret))).jsonObject
        state["Authenticated"]?.jsonPrimitive?.booleanOrNull == true
    }

    /** Logs in with an approved Quick Connect secret; stores the token, the user id and the user's name. */
    suspend fun authenticateWithQuickConnect(secret: String): Boolean = orDefault(false, "Quick Connect login") {
        val request = json.encodeToString(QuickConnectAuthenticateRequest.serializer(), QuickConnectAuthenticateRequest(secret))
        val result = json.decodeFromString<QuickConnectAuthenticationResponse>(
            send("POST", "Users/AuthenticateWithQuickConnect", body = request)
        )
        config.accessToken = result.AccessToken
        config.userId = result.User.Id
        config.username = result.User.Name
        true
    }

    // ---- home ----

    /** Movies and episodes in progress, most recently played first. */
    suspend fun getContinueWatching(limit: Int = HOME_ROW_LIMIT): List<JellyfinItem> = orDefault(emptyList(), "Continue watching") {
        resumeItems(null, "Movie,Episode", limit).sortedWith(ContinueWatchingComparator<JellyfinItem>())
    }

    /** The next episode to watch of each series the user has started. */
    suspend fun getNextUp(limit: Int = HOME_ROW_LIMIT): List<JellyfinItem> = orDefault(emptyList(), "Next up") {
        fetchItems("Shows/NextUp", mapOf("UserId" to config.userId, "Limit" to limit, "Fields" to FIELDS))
    }

    suspend fun getRecentlyAddedMovies(limit: Int = HOME_ROW_LIMIT): List<JellyfinItem> = orDefault(emptyList(), "Recently added movies") {
        latestItems("Movie", limit).sortedWith(RecentlyAddedMoviesComparator())
    }

    suspend fun getRecentlyReleasedMovies(limit: Int = HOME_ROW_LIMIT): List<JellyfinItem> = orDefault(emptyList(), "Recently released movies") {
        queryItems(null, "Movie", limit, sortBy = "PremiereDate", descending = true).sortedWith(RecentlyReleasedMoviesComparator())
    }

    suspend fun getRecentlyAddedShows(limit: Int = HOME_ROW_LIMIT): List<JellyfinItem> = orDefault(emptyList(), "Recently added shows") {
        queryItems(null, "Series", limit, sortBy = "DateCreated", descending = true).sortedWith(RecentlyAddedShowsComparator())
    }

    suspend fun getRecentlyAddedEpisodes(limit: Int = HOME_ROW_LIMIT): List<JellyfinItem> = orDefault(emptyList(), "Recently added episodes") {
        latestItems("Episode", limit).sortedWith(RecentlyAddedEpisodesComparator())
    }

    /** The user's libraries (views). */
    suspend fun getLibraries(): List<JellyfinItem> = orDefault(emptyList(), "Libraries") {
        fetchItems("Users/${config.userId}/Views", emptyMap())
    }

    suspend fun getCollections(): List<JellyfinItem> = orDefault(emptyList(), "Collections") {
        queryItems(null, "BoxSet", null, sortBy = "SortName")
    }

    /** Asks the server to scan every library for new and changed files. */
    suspend fun triggerLibraryScan(): Boolean = orDefault(false, "Library scan") {
        send("POST", "Library/Refresh")
        true
    }

    // ---- movie library rows ----

    suspend fun getContinueWatchingMoviesFromLibrary(libraryId: String, limit: Int): List<JellyfinItem> =
        orDefault(emptyList(), "Continue watching movies of $libraryId") {
            resumeItems(libraryId, "Movie", limit).sortedWith(ContinueWatchingMoviesFromLibraryComparator<JellyfinItem>())
        }

    suspend fun getRecentlyReleasedMoviesFromLibrary(libraryId: String, limit: Int): List<JellyfinItem> =
        orDefault(emptyList(), "Recently released movies of $libraryId") {
            queryItems(libraryId, "Movie", limit, sortBy = "PremiereDate", descending = true)
                .sortedWith(RecentlyReleasedMoviesComparator())
        }

    suspend fun getRecentlyAddedMoviesFromLibrary(libraryId: String, limit: Int): List<JellyfinItem> =
        orDefault(emptyList(), "Recently added movies of $libraryId") {
            queryItems(libraryId, "Movie", limit, sortBy = "DateCreated", descending = true)
                .sortedWith(RecentlyAddedMoviesFromLibraryComparator())
        }

    /** Unwatched movies, best rated first. */
    suspend fun getTopUnwatchedMoviesFromLibrary(libraryId: String, limit: Int): List<JellyfinItem> =
        orDefault(emptyList(), "Top unwatched movies of $libraryId") {
            queryItems(libraryId, "Movie", limit, sortBy = "CommunityRating", descending = true, filters = "IsUnplayed")
        }

    /** Watched movies, last played first. */
    suspend fun getRecentlyWatchedMoviesFromLibrary(libraryId: String, limit: Int): List<JellyfinItem> =
        orDefault(emptyList(), "Recently watched movies of $libraryId") {
            queryItems(libraryId, "Movie", limit, sortBy = "DatePlayed", descending = true, filters = "IsPlayed")
        }

    suspend fun getFavoriteMoviesFromLibrary(libraryId: String, limit: Int): List<JellyfinItem> =
        orDefault(emptyList(), "Favorite movies of $libraryId") {
            queryItems(libraryId, "Movie", limit, sortBy = "SortName", filters = "IsFavorite")
        }

    /** Movies of one genre; no genre gives an empty list without a request. */
    suspend fun getMoviesByGenreFromLibrary(libraryId: String, genre: String?, limit: Int): List<JellyfinItem> {
        if (genre == null) return emptyList()
        return orDefault(emptyList(), "Movies of genre $genre in $libraryId") {
            queryItems(libraryId, "Movie", limit, sortBy = "SortName", genre = genre)
        }
    }

    /** The genre names of the movies in the library. */
    suspend fun getMovieGenresFromLibrary(libraryId: String): List<String> = orDefault(emptyList(), "Movie genres of $libraryId") {
        genreNames(libraryId, "Movie")
    }

    /** Every movie and series of the library (all items when [libraryId] is null), by name. */
    suspend fun getAllLibraryItems(libraryId: String?): List<JellyfinItem> = orDefault(emptyList(), "Items of $libraryId") {
        queryItems(libraryId, "Movie,Series", null, sortBy = "SortName")
    }

    // ---- TV-show library rows ----

    suspend fun getContinueWatchingEpisodesFromLibrary(libraryId: String?, limit: Int): List<JellyfinItem> =
        orDefault(emptyList(), "Continue watching episodes of $libraryId") {
            resumeItems(libraryId, "Episode", limit).sortedWith(ContinueWatchingEpisodesFromLibraryComparator<JellyfinItem>())
        }

    suspend fun getRecentlyReleasedEpisodesFromLibrary(libraryId: String, limit: Int): List<JellyfinItem> =
        orDefault(emptyList(), "Recently released episodes of $libraryId") {
            queryItems(libraryId, "Episode", limit, sortBy = "PremiereDate", descending = true)
        }

    suspend fun getRecentlyAddedShowsFromLibrary(libraryId: String, limit: Int): List<JellyfinItem> =
        orDefault(emptyList(), "Recently added shows of $libraryId") {
            queryItems(libraryId, "Series", limit, sortBy = "DateCreated", descending = true)
                .sortedWith(RecentlyAddedShowsFromLibraryComparator())
        }

    /** Series the user has not watched, in random order (the "start watching" row). */
    suspend fun getRandomUnwatchedShowsFromLibrary(libraryId: String, limit: Int): List<JellyfinItem> =
        orDefault(emptyList(), "Unwatched shows of $libraryId") {
            queryItems(libraryId, "Series", limit, sortBy = "Random", filters = "IsUnplayed")
        }

    suspend fun getTopRatedShowsFromLibrary(libraryId: String, limit: Int): List<JellyfinItem> =
        orDefault(emptyList(), "Top rated shows of $libraryId") {
            queryItems(libraryId, "Series", limit, sortBy = "CommunityRating", descending = true)
        }

    suspend fun getShowsByGenreFromLibrary(libraryId: String?, genre: String, limit: Int): List<JellyfinItem> =
        orDefault(emptyList(), "Shows of genre $genre in $libraryId") {
            queryItems(libraryId, "Series", limit, sortBy = "SortName", genre = genre)
        }

    /** The genre names of the series in the library. */
    suspend fun getGenresFromLibrary(libraryId: String): List<String> = orDefault(emptyList(), "Show genres of $libraryId") {
        genreNames(libraryId, "Series")
    }

    // The rows of the TV-show library without a size limit. The poster width, poster labels and
    // media segment settings are for the cards and the player, not the query, so they are not sent.

    suspend fun getContinueWatchingEpisodes(
        libraryId: String,
        maxWidth: Int,
        mediaSegmentAction: String,
        mediaSegmentActionTypes: Set<String>
    ): List<JellyfinItem> = orDefault(emptyList(), "Continue watching episodes of $libraryId") {
        resumeItems(libraryId, "Episode", null).sortedWith(ContinueWatchingEpisodesFromLibraryComparator<JellyfinItem>())
    }

    suspend fun getRecentlyReleasedEpisodes(libraryId: String, maxWidth: Int, enabledPosterLabels: Set<String>): List<JellyfinItem> =
        orDefault(emptyList(), "Recently released episodes of $libraryId") {
            queryItems(libraryId, "Episode", null, sortBy = "PremiereDate", descending = true)
        }

    suspend fun getRecentlyAddedTvShows(libraryId: String, maxWidth: Int, enabledPosterLabels: Set<String>): List<JellyfinItem> =
        orDefault(emptyList(), "Recently added shows of $libraryId") {
            queryItems(libraryId, "Series", null, sortBy = "DateCreated", descending = true)
                .sortedWith(RecentlyAddedShowsFromLibraryComparator())
        }

    suspend fun getStartWatchingTvShows(libraryId: String, maxWidth: Int, enabledPosterLabels: Set<String>): List<JellyfinItem> =
        orDefault(emptyList(), "Unwatched shows of $libraryId") {
            queryItems(libraryId, "Series", null, sortBy = "Random", filters = "IsUnplayed")
        }

    suspend fun getTopRatedTvShows(libraryId: String, maxWidth: Int, enabledPosterLabels: Set<String>): List<JellyfinItem> =
        orDefault(emptyList(), "Top rated shows of $libraryId") {
            queryItems(libraryId, "Series", null, sortBy = "CommunityRating", descending = true)
        }

    suspend fun getTvShowsByGenre(libraryId: String, genre: String, maxWidth: Int, enabledPosterLabels: Set<String>): List<JellyfinItem> =
        orDefault(emptyList(), "Shows of genre $genre in $libraryId") {
            queryItems(libraryId, "Series", null, sortBy = "SortName", genre = genre)
        }

    /** Every item below the library, at any depth, by name. */
    suspend fun getLibraryItems(libraryId: String): List<JellyfinItem> = orDefault(emptyList(), "Items of $libraryId") {
        queryItems(libraryId, null, null, sortBy = "SortName")
    }

    // ---- items, series ----

    /** The full item (media sources, people, chapters, user data); null when it cannot be fetched. */
    suspend fun getItemDetails(itemId: String): JellyfinItem? = orDefault(null, "Details of $itemId") {
        json.decodeFromString<JellyfinItem>(send("GET", "Users/${config.userId}/Items/$itemId", mapOf("Fields" to FIELDS)))
    }

    /** The seasons of a series by season number. Throws when the server cannot be asked. */
    suspend fun getSeasons(seriesId: String): List<JellyfinItem> =
        fetchItems("Shows/$seriesId/Seasons", mapOf("UserId" to config.userId, "Fields" to FIELDS))
            .sortedWith(SeasonsComparator<JellyfinItem>())

    /** The episodes of one season by episode number. Throws when the server cannot be asked. */
    suspend fun getEpisodes(seriesId: String, seasonId: String): List<JellyfinItem> =
        fetchItems("Shows/$seriesId/Episodes", mapOf("SeasonId" to seasonId, "UserId" to config.userId, "Fields" to FIELDS))
            .sortedWith(EpisodesComparator<JellyfinItem>())

    /**
     * The first episode of the season numbered after [fromEpisodeIndex] (0 gives the season's first
     * episode); episodes filed under another season number are skipped. Null when there is none.
     */
    suspend fun getNextEpisodeInSeason(
        seriesId: String,
        seasonId: String,
        fromEpisodeIndex: Int,
        seasonIndexNumber: Int
    ): JellyfinItem? = orDefault(null, "Next episode after $fromEpisodeIndex in season $seasonIndexNumber of $seriesId") {
        getEpisodes(seriesId, seasonId)
            .filter { (it.parentIndexNumber ?: seasonIndexNumber) == seasonIndexNumber && (it.indexNumber ?: 0) > fromEpisodeIndex }
            .sortedWith(NextEpisodesComparator<JellyfinItem>())
            .firstOrNull()
    }

    /** Movies, series and episodes whose name contains [query]. */
    suspend fun searchItems(query: String, limit: Int): List<JellyfinItem> = orDefault(emptyList(), "Search for $query") {
        fetchItems(
            "Users/${config.userId}/Items",
            mapOf("SearchTerm" to query, "IncludeItemTypes" to "Movie,Series,Episode", "Recursive" to true, "Limit" to limit, "Fields" to FIELDS)
        )
    }

    /** The library item of [itemType] ("Movie", "Series") with this TMDB id, or null. */
    suspend fun findItemByTmdbId(tmdbId: Int, itemType: String): JellyfinItem? = orDefault(null, "Lookup of TMDB $tmdbId") {
        fetchItems(
            "Users/${config.userId}/Items",
            mapOf("AnyProviderIdEquals" to "Tmdb.$tmdbId", "IncludeItemTypes" to itemType, "Recursive" to true, "Limit" to 1, "Fields" to FIELDS)
        ).firstOrNull()
    }

    /** The library item of [itemType] found by [title] (of [year] when given), an exact name first; null when none. */
    suspend fun findItemByTitle(title: String, year: String?, itemType: String): JellyfinItem? = orDefault(null, "Lookup of $title ($year)") {
        val found = fetchItems(
            "Users/${config.userId}/Items",
            mapOf("SearchTerm" to title, "Years" to year, "IncludeItemTypes" to itemType, "Recursive" to true, "Fields" to FIELDS)
        )
        found.firstOrNull { it.name.equals(title, ignoreCase = true) } ?: found.firstOrNull()
    }

    /**
     * Movies with this person, newest first, without [excludeItemId]; a person without an id gives
     * an empty list without a request. Throws when the server cannot be asked.
     */
    suspend fun getMoviesByPerson(personId: String?, excludeItemId: String, limit: Int): List<JellyfinItem> {
        if (personId == null) return emptyList()
        return queryItems(null, "Movie", limit + 1, sortBy = "PremiereDate", descending = true, personId = personId)
            .filter { it.id != excludeItemId }
            .take(limit)
    }

    /** Movies of the genre, best rated first, without [excludeItemId]. Throws when the server cannot be asked. */
    suspend fun getMoviesByGenre(genreName: String, excludeItemId: String, limit: Int): List<JellyfinItem> =
        queryItems(null, "Movie", limit + 1, sortBy = "CommunityRating", descending = true, genre = genreName)
            .filter { it.id != excludeItemId }
            .take(limit)

    /** A person's page: dates, places and overview; null when it cannot be fetched. */
    suspend fun getPersonDetails(personId: String): PersonDetails? = orDefault(null, "Person $personId") {
        json.decodeFromString<PersonDetails>(send("GET", "Users/${config.userId}/Items/$personId"))
    }

    /** The item's marked parts (Intro, Outro...) with their start and end ticks. */
    suspend fun getMediaSegments(itemId: String): List<MediaSegment> = orDefault(emptyList(), "Media segments of $itemId") {
        val page = json.parseToJsonElement(send("GET", "MediaSegments/$itemId")).jsonObject
        json.decodeFromJsonElement<List<MediaSegment>>(page.getValue("Items"))
    }

    /** Asks the server to re-read the item's metadata and files (e.g. new subtitle files). */
    suspend fun refreshItemMetadata(itemId: String): Boolean = orDefault(false, "Metadata refresh of $itemId") {
        send("POST", "Items/$itemId/Refresh", mapOf("MetadataRefreshMode" to "Default", "ImageRefreshMode" to "Default"))
        true
    }

    // ---- played state ----

    suspend fun markAsWatched(itemId: String): Boolean = orDefault(false, "Marking $itemId watched") {
        send("POST", "Users/${config.userId}/PlayedItems/$itemId")
        true
    }

    suspend fun markAsUnwatched(itemId: String): Boolean = orDefault(false, "Marking $itemId unwatched") {
        send("DELETE", "Users/${config.userId}/PlayedItems/$itemId")
        true
    }

    // ---- playback reports (positions in ticks of 100 ns) ----

    suspend fun reportPlaybackStart(
        itemId: String,
        positionTicks: Long,
        audioStreamIndex: Int? = null,
        subtitleStreamIndex: Int? = null
    ): Boolean = orDefault(false, "Playback start of $itemId") {
        send("POST", "Sessions/Playing", body = playbackState(itemId, positionTicks, null, audioStreamIndex, subtitleStreamIndex))
        true
    }

    suspend fun reportPlaybackProgress(
        itemId: String,
        positionTicks: Long,
        isPaused: Boolean,
        audioStreamIndex: Int? = null,
        subtitleStreamIndex: Int? = null
    ): Boolean = orDefault(false, "Playback progress of $itemId") {
        send("POST", "Sessions/Playing/Progress", body = playbackState(itemId, positionTicks, isPaused, audioStreamIndex, subtitleStreamIndex))
        true
    }

    suspend fun reportPlaybackStopped(
        itemId: String,
        positionTicks: Long,
        audioStreamIndex: Int? = null,
        subtitleStreamIndex: Int? = null
    ): Boolean = orDefault(false, "Playback stop of $itemId") {
        send("POST", "Sessions/Playing/Stopped", body = playbackState(itemId, positionTicks, null, audioStreamIndex, subtitleStreamIndex))
        true
    }

    // ---- addresses and headers for the player and the image loader ----

    /**
     * The file as it is ([transcodeAudio] false), or with its audio converted to [transcodeToCodec]
     * (AAC when null) while the video is copied when it is already HEVC ([isHevc]) or H.264.
     */
    fun getVideoPlaybackUrl(
        itemId: String,
        mediaSourceId: String?,
        startTimeTicks: Long?,
        isHevc: Boolean,
        transcodeAudio: Boolean,
        transcodeToCodec: String?
    ): String? {
        val query = if (transcodeAudio) {
            mapOf(
                "static" to false, "MediaSourceId" to mediaSourceId, "StartTimeTicks" to startTimeTicks,
                "VideoCodec" to if (isHevc) "hevc" else "h264", "AllowVideoStreamCopy" to true,
                "AudioCodec" to (transcodeToCodec ?: "aac"), "DeviceId" to config.deviceId, "api_key" to config.accessToken
            )
        } else {
            mapOf(
                "static" to true, "MediaSourceId" to mediaSourceId, "StartTimeTicks" to startTimeTicks,
                "DeviceId" to config.deviceId, "api_key" to config.accessToken
            )
        }
        return url(if (transcodeAudio) "Videos/$itemId/stream.mkv" else "Videos/$itemId/stream", query)?.toString()
    }

    /** The HLS playlist of the item transcoded to [targetCodec] at most [maxBitrateMbps]; "" without a server address. */
    fun getTranscodedVideoUrl(
        itemId: String,
        mediaSourceId: String?,
        startTimeTicks: Long? = null,
        maxWidth: Int? = null,
        targetCodec: String,
        maxBitrateMbps: Int,
        audioCodec: String = "aac"
    ): String = url(
        "Videos/$itemId/master.m3u8",
        mapOf(
            "MediaSourceId" to mediaSourceId, "DeviceId" to config.deviceId, "VideoCodec" to targetCodec,
            "AudioCodec" to audioCodec, "VideoBitrate" to maxBitrateMbps * 1_000_000, "MaxWidth" to maxWidth,
            "StartTimeTicks" to startTimeTicks, "SegmentContainer" to "ts", "api_key" to config.accessToken
        )
    )?.toString().orEmpty()

    /** The same playlist, under the argument names of the player's switch to transcoding. */
    fun getTranscodedVideoUrl(
        itemId: String,
        mediaSourceId: String?,
        maxWidth: Int?,
        videoCodec: String,
        maxBitrate: Int,
        audioCodec: String
    ): String = getTranscodedVideoUrl(
        itemId = itemId,
        mediaSourceId = mediaSourceId,
        startTimeTicks = null,
        maxWidth = maxWidth,
        targetCodec = videoCodec,
        maxBitrateMbps = maxBitrate,
        audioCodec = audioCodec
    )

    /**
     * A subtitle stream of the item as a text file: WebVTT when the stream is WebVTT, SubRip for
     * the rest (the server converts text subtitles). The format comes from [codec], else from the
     * extension of [subtitlePath].
     */
    fun buildJellyfinSubtitleUrl(
        itemId: String,
        mediaSourceId: String,
        subtitleStreamIndex: Int,
        isExternal: Boolean,
        codec: String?,
        subtitlePath: String?
    ): String {
        val format = when ((codec ?: subtitlePath?.substringAfterLast('.'))?.lowercase()) {
            "webvtt", "vtt" -> "vtt"
            else -> "srt"
        }
        Log.d(TAG, "Subtitle $subtitleStreamIndex of $itemId (external=$isExternal, codec=$codec) as $format")
        return url(
            "Videos/$itemId/$mediaSourceId/Subtitles/$subtitleStreamIndex/Stream.$format",
            mapOf("api_key" to config.accessToken)
        )?.toString().orEmpty()
    }

    /** An image of the item ("Primary", "Backdrop", "Logo"...); "" without a server address. */
    fun getImageUrl(
        itemId: String,
        imageType: String = "Primary",
        imageTag: String? = null,
        maxWidth: Int? = null,
        maxHeight: Int? = null,
        quality: Int? = null
    ): String = url(
        "Items/$itemId/Images/$imageType",
        mapOf("tag" to imageTag, "maxWidth" to maxWidth, "maxHeight" to maxHeight, "quality" to quality)
    )?.toString().orEmpty()

    /** The same image address, under the argument name of the details header. */
    fun getImageUrl(itemId: String, imageType: String, tag: String?): String =
        getImageUrl(itemId = itemId, imageType = imageType, imageTag = tag)

    /** The authorization header for Coil's image requests. */
    fun getImageRequestHeaders(): Headers = headersOf("Authorization", authorization())

    /** The authorization header for the player's HTTP data source. */
    fun getVideoRequestHeaders(): Map<String, String> = mapOf("Authorization" to authorization())

    // ---- requests ----

    private fun authorization(): String {
        val token = config.accessToken
        val identity = "MediaBrowser Client=\"Elefin\", Device=\"Android TV\", DeviceId=\"${config.deviceId}\", Version=\"1.0\""
        return if (token.isEmpty()) identity else "$identity, Token=\"$token\""
    }

    /** [path] below [server] with the non-null [query] values; null when [server] is not an http(s) address. */
    private fun url(path: String, query: Map<String, Any?> = emptyMap(), server: String = config.serverUrl): HttpUrl? {
        val builder = server.toHttpUrlOrNull()?.newBuilder() ?: return null
        builder.addPathSegments(path)
        for ((name, value) in query) {
            if (value != null) builder.addQueryParameter(name, value.toString())
        }
        return builder.build()
    }

    /** Sends one request and returns the answer's text; throws IOException on no answer or a status outside 2xx. */
    private suspend fun send(
        method: String,
        path: String,
        query: Map<String, Any?> = emptyMap(),
        body: String? = null,
        server: String = config.serverUrl
    ): String = withContext(Dispatchers.IO) {
        val url = url(path, query, server) ?: throw IOException("No server address: \"$server\"")
        val requestBody = when {
            body != null -> body.toRequestBody(JSON_TYPE)
            method == "POST" -> ByteArray(0).toRequestBody()
            else -> null
        }
        val request = Request.Builder()
            .url(url)
            .header("Authorization", authorization())
            .method(method, requestBody)
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("$method ${url.encodedPath}: HTTP ${response.code}")
            response.body?.string().orEmpty()
        }
    }

    private suspend fun fetchItems(path: String, query: Map<String, Any?>): List<JellyfinItem> =
        json.decodeFromString<ItemsResponse>(send("GET", path, query)).Items

    /** The user's items below [libraryId] (anywhere when null), at any depth. */
    private suspend fun queryItems(
        libraryId: String?,
        types: String?,
        limit: Int?,
        sortBy: String,
        descending: Boolean = false,
        filters: String? = null,
        genre: String? = null,
        personId: String? = null
    ): List<JellyfinItem> = fetchItems(
        "Users/${config.userId}/Items",
        mapOf(
            "ParentId" to libraryId, "IncludeItemTypes" to types, "Recursive" to true, "Filters" to filters,
            "Genres" to genre, "PersonIds" to personId, "SortBy" to sortBy,
            "SortOrder" to if (descending) "Descending" else "Ascending", "Limit" to limit, "Fields" to FIELDS
        )
    )

    /** Items of [types] the user has started and not finished. */
    private suspend fun resumeItems(libraryId: String?, types: String, limit: Int?): List<JellyfinItem> = fetchItems(
        "Users/${config.userId}/Items/Resume",
        mapOf("ParentId" to libraryId, "IncludeItemTypes" to types, "Limit" to limit, "Fields" to FIELDS)
    )

    /** The newest items of [type]; this endpoint answers with a plain array. */
    private suspend fun latestItems(type: String, limit: Int): List<JellyfinItem> = json.decodeFromString<List<JellyfinItem>>(
        send(
            "GET",
            "Users/${config.userId}/Items/Latest",
            mapOf("IncludeItemTypes" to type, "GroupItems" to false, "Limit" to limit, "Fields" to FIELDS)
        )
    )

    private suspend fun genreNames(libraryId: String, type: String): List<String> = fetchItems(
        "Genres",
        mapOf("ParentId" to libraryId, "IncludeItemTypes" to type, "UserId" to config.userId, "SortBy" to "SortName")
    ).map { it.name }

    private fun playbackState(
        itemId: String,
        positionTicks: Long,
        isPaused: Boolean?,
        audioStreamIndex: Int?,
        subtitleStreamIndex: Int?
    ): String = buildJsonObject {
        put("ItemId", itemId)
        put("PositionTicks", positionTicks)
        if (isPaused != null) put("IsPaused", isPaused)
        if (audioStreamIndex != null) put("AudioStreamIndex", audioStreamIndex)
        if (subtitleStreamIndex != null) put("SubtitleStreamIndex", subtitleStreamIndex)
    }.toString()

    /** Runs [block]; a failure other than cancellation is logged and gives [default]. */
    private suspend fun <T> orDefault(default: T, what: String, block: suspend () -> T): T = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e(TAG, "$what failed: ${e.message}", e)
        default
    }

    companion object {
        private const val TAG = "JellyfinApiService"

        /** How many items a home row asks for. */
        private const val HOME_ROW_LIMIT = 20

        /** Item fields the screens read beyond the server's defaults. */
        private const val FIELDS = "SortName,Overview,Genres,People,MediaSources,MediaStreams,ProviderIds,DateCreated,PremiereDate,Chapters"

        private val JSON_TYPE = "application/json".toMediaType()
        private val client = OkHttpClient()
        private val json = Json {
            ignoreUnknownKeys = true
            coerceInputValues = true
            explicitNulls = false
        }
    }
}
