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
    var updateFeedUrl2: String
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

}
