/*
 * Fetches the branding CSS on the IO dispatcher with the token in an X-Emby-Token header, maps
 * every custom property to its value and builds a ThemeConfig from that map; exceptions from the
 * call itself reach the caller, and close() frees the client once the loader is done with.
 */
package com.cyteria.elefin.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Reads the theme from the server's branding CSS (GET /Branding/Css): the custom properties
 * --primary, --on-primary, --background, --on-background, --surface, --on-surface (#RRGGBB or
 * #AARRGGBB) and an optional --corner-radius in px or dp. Null when the CSS lacks a colour.
 */
class ThemeLoader(private val serverUrl: String, private val accessToken: String) {
    private val client = OkHttpClient()

    suspend fun loadThemeFromServer(): ThemeConfig? = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("${serverUrl.trimEnd('/')}/Branding/Css")
            .header("X-Emby-Token", accessToken)
            .build()
        // use closes the response whatever happens; a non-2xx status or a missing body ends the
        // load with null.
        val css = client.newCall(request).execute().use { if (it.isSuccessful) it.body?.string() else null }
            ?: return@withContext null
        // When a property is declared twice, associate keeps the later value.
        val values = Regex("""--([a-z-]+)\s*:\s*([^;}]+)""").findAll(css)
            .associate { it.groupValues[1] to it.groupValues[2].trim() }
        // Six digits get full alpha, e.g. "#1A2B3C" becomes 0xFF1A2B3C; eight are read as ARGB as
        // written; text that is not hex gives null.
        fun color(name: String): Color? = values[name]?.removePrefix("#")?.let { hex ->
            hex.toLongOrNull(16)?.let { Color(if (hex.length == 6) 0xFF000000 or it else it) }
        }
        // The radius number is taken as dp whatever its suffix, so "8px" gives 8.dp; an unparsable
        // radius leaves shapes null but keeps the theme.
        ThemeConfig(
            colors = ThemeColors(
                primary = color("primary") ?: return@withContext null,
                onPrimary = color("on-primary") ?: return@withContext null,
                background = color("background") ?: return@withContext null,
                onBackground = color("on-background") ?: return@withContext null,
                surface = color("surface") ?: return@withContext null,
                onSurface = color("on-surface") ?: return@withContext null,
            ),
            shapes = values["corner-radius"]?.removeSuffix("px")?.removeSuffix("dp")?.trim()
                ?.toFloatOrNull()?.let { ThemeShapes(it.dp) },
        )
    }

    fun close() {
        client.dispatcher.executorService.shutdown()
        client.connectionPool.evictAll()
    }
}
