package com.cyteria.elefin.jellyfin

import android.content.Context

/** The user's preferences, kept in SharedPreferences; defaults are what a fresh install shows. */
class AppSettings(context: Context) {
    private val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    private fun flag(key: String, default: Boolean) = prefs.getBoolean(key, default)
    private fun setFlag(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    var navigationSoundsEnabled: Boolean
        get() = flag("navigation_sounds", true)
        set(value) = setFlag("navigation_sounds", value)
    var remoteThemingEnabled: Boolean
        get() = flag("remote_theming", false)
        set(value) = setFlag("remote_theming", value)
}
