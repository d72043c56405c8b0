package com.cyteria.elefin.jellyfin

import android.content.Context
import java.util.UUID

/**
 * The active server connection, kept in SharedPreferences: every setter writes through, so a new
 * JellyfinConfig(context) sees what another instance wrote.
 */
class JellyfinConfig(context: Context) {
    private val prefs = context.getSharedPreferences("jellyfin_config", Context.MODE_PRIVATE)

    private fun text(key: String) = prefs.getString(key, "") ?: ""
    private fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()

    var serverUrl: String
        get() = text("server_url")
        set(value) = put("server_url", value.trimEnd('/'))
    var serverType: String
        get() = prefs.getString("server_type", "jellyfin") ?: "jellyfin"
        set(value) = put("server_type", value)
    var accessToken: String
        get() = text("access_token")
        set(value) = put("access_token", value)
    var userId: String
        get() = text("user_id")
        set(value) = put("user_id", value)
    var username: String
        get() = text("username")
        set(value) = put("username", value)
    var password: String
        get() = text("password")
        set(value) = put("password", value)

    /** Generated once and kept, so the server sees one device across logins. */
    var deviceId: String
        get() = text("device_id").ifEmpty { UUID.randomUUID().toString().also { put("device_id", it) } }
        set(value) = put("device_id", value)

    /** A server address and a login token are both present. */
    val isConfigured: Boolean
        get() = serverUrl.isNotEmpty() && accessToken.isNotEmpty()
}
