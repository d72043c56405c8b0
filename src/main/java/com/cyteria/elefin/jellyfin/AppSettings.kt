package com.cyteria.elefin.jellyfin

import android.content.Context

/** The user's preferences, kept in SharedPreferences; defaults are what a fresh install shows. */
class AppSettings(context: Context) {
    private val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    private fun flag(key: String, default: Boolean) = prefs.getBoolean(key, default)
    private fun setFlag(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    private fun number(key: String, default: Int) = prefs.getInt(key, default)
    private fun setNumber(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    private fun text(key: String, default: String) = prefs.getString(key, default) ?: default
    private fun setText(key: String, value: String) = prefs.edit().putString(key, value).apply()

    var navigationSoundsEnabled: Boolean
        get() = flag("navigation_sounds", true)
        set(value) = setFlag("navigation_sounds", value)
    var remoteThemingEnabled: Boolean
        get() = flag("remote_theming", false)
        set(value) = setFlag("remote_theming", value)

    /** How many items each home and library row asks the server for. */
    var rowCardCount: Int
        get() = number("row_card_count", 10)
        set(value) = setNumber("row_card_count", value)
    var useLogoForTitle: Boolean
        get() = flag("logo_title", true)
        set(value) = setFlag("logo_title", value)

    var autoplayNextEpisode: Boolean
        get() = flag("autoplay_next", true)
        set(value) = setFlag("autoplay_next", value)
    var autoplayCountdownSeconds: Int
        get() = number("autoplay_countdown", 10)
        set(value) = setNumber("autoplay_countdown", value)

    var serverTranscodingEnabled: Boolean
        get() = flag("server_transcoding", false)
        set(value) = setFlag("server_transcoding", value)
    /** The server's codec name for the transcoded video, e.g. "h264" or "hevc". */
    var transcodeTargetCodec: String
        get() = text("transcode_target_codec", "h264")
        set(value) = setText("transcode_target_codec", value)
    var transcodeMaxBitrateMbps: Int
        get() = number("transcode_max_bitrate_mbps", 20)
        set(value) = setNumber("transcode_max_bitrate_mbps", value)
    var transcodeAV1: Boolean
        get() = flag("transcode_av1", false)
        set(value) = setFlag("transcode_av1", value)
    var transcodeHEVC: Boolean
        get() = flag("transcode_hevc", false)
        set(value) = setFlag("transcode_hevc", value)
    var transcodeAacToAc3: Boolean
        get() = flag("transcode_aac_to_ac3", false)
        set(value) = setFlag("transcode_aac_to_ac3", value)

    var tmdbApiKey: String
        get() = text("tmdb_api_key", "")
        set(value) = setText("tmdb_api_key", value)

    /** Where the local-network server search sends its broadcast. */
    var discoveryAddress: String
        get() = text("discovery_address", "255.255.255.255")
        set(value) = setText("discovery_address", value)
    var discoveryPort: Int
        get() = number("discovery_port", 7359)
        set(value) = setNumber("discovery_port", value)

    /** The two sources of the update feed, asked in this order; "" means none. */
    var updateFeedUrl: String
        get() = text("update_feed_url", "")
        set(value) = setText("update_feed_url", value)
    var secondUpdateFeedUrl: String
        get() = text("update_feed_url_2", "")
        set(value) = setText("update_feed_url_2", value)

    /** The server stream index last chosen for an item; null when none is stored. */
    fun getSubtitlePreference(itemId: String): Int? = storedIndex("subtitle_$itemId")
    /** A null index forgets the choice. */
    fun setSubtitlePreference(itemId: String, index: Int?) = storeIndex("subtitle_$itemId", index)
    fun getAudioPreference(itemId: String): Int? = storedIndex("audio_$itemId")
    fun setAudioPreference(itemId: String, index: Int) = storeIndex("audio_$itemId", index)

    private fun storedIndex(key: String): Int? = if (prefs.contains(key)) prefs.getInt(key, 0) else null
    private fun storeIndex(key: String, index: Int?) {
        if (index == null) prefs.edit().remove(key).apply() else setNumber(key, index)
    }

    /** Danmaku: the overlay's switch, the dandanplay service and the look, under the danmaku settings screen's keys. */
    var danmakuEnabled: Boolean
        get() = flag("danmakuEnabled", false)
        set(value) = setFlag("danmakuEnabled", value)
    /** The default is the one the danmaku settings screen gives. */
    var danmakuServerUrl: String
        get() = text("danmakuServerUrl", "https://api.dandanplay.net")
        set(value) = setText("danmakuServerUrl", value)
    val danmakuConfig: com.dravinor.danmaku.ui.DanmakuConfig
        get() = com.cyteria.elefin.screens.DanmakuConfigData
            .let { read("danmakuConfigData", it.default, it.serializer()) }.toDanmakuConfig()

    /** A setting under [key] for rememberPreference: a Boolean or a String, or any value as JSON through [serializer]. */
    @Suppress("UNCHECKED_CAST")
    fun <T> read(key: String, default: T, serializer: kotlinx.serialization.KSerializer<T>? = null): T = when {
        !prefs.contains(key) -> default
        serializer != null -> kotlinx.serialization.json.Json.decodeFromString(serializer, text(key, ""))
        default is Boolean -> flag(key, default) as T
        else -> text(key, default as String) as T
    }
    fun <T> write(key: String, value: T, serializer: kotlinx.serialization.KSerializer<T>? = null) = when {
        serializer != null -> setText(key, kotlinx.serialization.json.Json.encodeToString(serializer, value))
        value is Boolean -> setFlag(key, value)
        else -> setText(key, value as String)
    }

    /** The ARGB colour of subtitle text, chosen in the settings' subtitle list. */
    var subtitleColor: Int
        get() = number("subtitle_color", 0xFFFFFFFF.toInt())
        set(value) = setNumber("subtitle_color", value)

    /** Calls [onChange] after every later change of a setting, until the returned function is called. */
    fun observe(onChange: () -> Unit): () -> Unit {
        val listener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> onChange() }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        return { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    /** The TMDB API server the trailer search asks (its /3/... paths). */
    var tmdbApiUrl: String
        get() = text("tmdb_api_url", "https://api.themoviedb.org")
        set(value) = setText("tmdb_api_url", value)

    /** Home and library cards: the clock's format, image caching and size, the card look, and the animations. */
    var use24HourClock: Boolean
        get() = flag("use_24_hour_clock", false)
        set(value) = setFlag("use_24_hour_clock", value)
    var cacheLibraryImages: Boolean
        get() = flag("cache_library_images", true)
        set(value) = setFlag("cache_library_images", value)
    var reducePosterResolution: Boolean
        get() = flag("reduce_poster_resolution", false)
        set(value) = setFlag("reduce_poster_resolution", value)
    var useSimpleCards: Boolean
        get() = flag("use_simple_cards", false)
        set(value) = setFlag("use_simple_cards", value)
    var useGoogleTvCards: Boolean
        get() = flag("use_google_tv_cards", false)
        set(value) = setFlag("use_google_tv_cards", value)
    var disableUIAnimations: Boolean
        get() = flag("disable_ui_animations", false)
        set(value) = setFlag("disable_ui_animations", value)
    var lowPowerMode: Boolean
        get() = flag("low_power_mode", false)
        set(value) = setFlag("low_power_mode", value)

    /** The OpenSubtitles REST service (its /subtitles, /download and /login paths), its API key and the optional login. */
    var openSubtitlesUrl: String
        get() = text("opensubtitles_url", "https://api.opensubtitles.com/api/v1")
        set(value) = setText("opensubtitles_url", value)
    var openSubtitlesApiKey: String
        get() = text("opensubtitles_api_key", "")
        set(value) = setText("opensubtitles_api_key", value)
    var openSubtitlesUsername: String
        get() = text("opensubtitles_username", "")
        set(value) = setText("opensubtitles_username", value)
    var openSubtitlesPassword: String
        get() = text("opensubtitles_password", "")
        set(value) = setText("opensubtitles_password", value)
    /** Outlines around the series screen's episode cards, to see them without focus. */
    var showDebugOutlines: Boolean
        get() = flag("show_debug_outlines", false)
        set(value) = setFlag("show_debug_outlines", value)

    /** After ExoPlayer fails to decode: switch to the server's transcoded stream, and else (or then) hand over to mpv. */
    var autoTranscodeOnError: Boolean
        get() = flag("auto_transcode_on_error", true)
        set(value) = setFlag("auto_transcode_on_error", value)
    var fallbackToMpv: Boolean
        get() = flag("fallback_to_mpv", false)
        set(value) = setFlag("fallback_to_mpv", value)

    /** The Jellyseerr server ("" means none) and how to sign in there: an API key, or a user's name and password. */
    var jellyseerrUrl: String
        get() = text("jellyseerr_url", "")
        set(value) = setText("jellyseerr_url", value)
    var jellyseerrAuthType: com.cyteria.elefin.jellyseerr.JellyseerrAuthType
        get() = com.cyteria.elefin.jellyseerr.JellyseerrAuthType.valueOf(text("jellyseerr_auth_type", "API_KEY"))
        set(value) = setText("jellyseerr_auth_type", value.name)
    var jellyseerrApiKey: String
        get() = text("jellyseerr_api_key", "")
        set(value) = setText("jellyseerr_api_key", value)
    var jellyseerrUsername: String
        get() = text("jellyseerr_username", "")
        set(value) = setText("jellyseerr_username", value)
    var jellyseerrPassword: String
        get() = text("jellyseerr_password", "")
        set(value) = setText("jellyseerr_password", value)

    /** The TV library's row requests: the poster width, the media segment handling and the poster labels. */
    fun posterSize(): Int = if (reducePosterResolution) 300 else 400
    var mediaSegmentAction: String
        get() = text("media_segment_action", "ask")
        set(value) = setText("media_segment_action", value)
    var mediaSegmentActionTypes: Set<String>
        get() = prefs.getStringSet("media_segment_action_types", null) ?: setOf("Intro", "Outro")
        set(value) = prefs.edit().putStringSet("media_segment_action_types", value).apply()
    var posterLabels: Set<String>
        get() = prefs.getStringSet("poster_labels", null) ?: emptySet()
        set(value) = prefs.edit().putStringSet("poster_labels", value).apply()
    /** Plays videos in mpv from the start rather than in ExoPlayer. */
    var useMpvPlayer: Boolean
        get() = flag("use_mpv_player", false)
        set(value) = setFlag("use_mpv_player", value)
    /** Search lists the Jellyseerr server's titles beside the library's. */
    var jellyseerrIncludeInSearch: Boolean
        get() = flag("jellyseerr_include_in_search", true)
        set(value) = setFlag("jellyseerr_include_in_search", value)
}
