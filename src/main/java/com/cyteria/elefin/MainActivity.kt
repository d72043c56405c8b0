/*
 * Hosts the app's one activity. On start it copies the update feed addresses from the app settings
 * into the update service, then renders a Compose UI that runs an update check and a screen
 * router. UpdateChecker asks the first feed for update data and tries the second only when the
 * first gives none. Any result is passed to the download library. The router keeps the current
 * screen as a string, and library screens carry their id after a prefix.
 */
package com.cyteria.elefin

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.azhon.appupdate.manager.DownloadManager
import com.cyteria.elefin.database.toJellyfinConfig
import androidx.core.content.pm.PackageInfoCompat
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinConfig
import com.cyteria.elefin.screens.JellyfinHomeScreen
import com.cyteria.elefin.screens.LoginScreen
import com.cyteria.elefin.screens.MoviesLibraryScreen
import com.cyteria.elefin.screens.SearchScreen
import com.cyteria.elefin.screens.ServerEntryScreen
import com.cyteria.elefin.screens.ServerSelectionScreen
import com.cyteria.elefin.screens.SettingsScreen
import com.cyteria.elefin.screens.TvShowsLibraryScreen
import com.cyteria.elefin.screens.UpdateDialog
import com.cyteria.elefin.updater.CustomData
import com.cyteria.elefin.updater.GitHubRelease
import com.cyteria.elefin.updater.UpdateCustomService

/**
 * Takes the activity because the download builder needs a context.
 */
@Composable
fun UpdateChecker(localVersionCode: Int, activity: MainActivity) {
    val showUpdateDialog = remember { mutableStateOf(false) }
    val latestRelease = remember { mutableStateOf<GitHubRelease?>(null) }

    // Keying on Unit makes the check run once, when this composable first enters composition.
    // Later recompositions do not start it again.
    LaunchedEffect(Unit) {
        // Errors from either feed or from the download setup are logged and swallowed, so a failed
        // check leaves the UI running.
        try {
            var updateData: CustomData? = UpdateCustomService.getLatestRelease()

            // Fall back to the second source when the first one has no update data
            if (updateData == null) {
                updateData = UpdateCustomService.getLatestReleaseFromSecondFeed()
            }

            // When both feeds return null, nothing is downloaded.
            updateData?.let { data ->
                val update = data.update
                // Each builder field is copied as-is from the feed's update entry, including the
                // forced-upgrade flag.
                val downloadManager = DownloadManager.Builder(activity).run {
                    apkUrl(update.apkUrl)
                    apkName(update.apkName)
                    smallIcon(R.mipmap.ic_launcher)
                    apkVersionCode(update.apkVersionCode)
                    apkVersionName(update.apkVersionName)
                    apkSize(update.apkSize)
                    apkDescription(update.apkDescription)
                    forcedUpgrade(update.forced)
                    enableLog(true)
                    build()
                }
                downloadManager.download()
            }
        } catch (e: Exception) {
            Log.e("UpdateChecker", "Error checking for updates", e)
        }
    }
    
    latestRelease.value?.let { release ->
        if (showUpdateDialog.value) {
            UpdateDialog(
                release = release,
                onDismiss = { showUpdateDialog.value = false },
                onSkip = { showUpdateDialog.value = false }
            )
        }
    }
}

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = JellyfinConfig(this)
        // Both feed addresses are assigned before setContent, so they are set before
        // UpdateChecker's effect calls the service.
        AppSettings(this).let { UpdateCustomService.feedUrl = it.updateFeedUrl; UpdateCustomService.secondFeedUrl = it.secondUpdateFeedUrl }
        setContent {
            JellyfinAppTheme {
                // The package's version code is read as a Long and narrowed to Int.
                UpdateChecker(localVersionCode = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)).toInt(), activity = this)
                // The screens of the server and login flow; home when a server is configured.
                var screen by remember { mutableStateOf(if (config.isConfigured) "home" else "servers") }
                // Leaving the entry or login screen with back returns to the server list rather
                // than closing the activity.
                BackHandler(enabled = screen == "entry" || screen == "login") { screen = "servers" }
                // Any other screen except home and servers goes back to home. On home and servers
                // neither handler is enabled, so the system's default back handling applies.
                BackHandler(enabled = screen != "home" && screen != "servers" && screen != "entry" && screen != "login") { screen = "home" }
                // After a server is picked, the same config instance is checked again to choose
                // home or login, so that choice depends on what toJellyfinConfig stores. Library
                // screens are keyed as prefix plus id: opening movies library "abc" sets
                // "movies/abc", and removePrefix gives "abc" back. A string matching no case and
                // neither prefix renders nothing.
                when (screen) {
                    "servers" -> ServerSelectionScreen(
                        onServerSelected = { server ->
                            server.toJellyfinConfig(this)
                            screen = if (config.isConfigured) "home" else "login"
                        },
                        onBack = { finish() },
                        onAddServer = { screen = "entry" }
                    )
                    "entry" -> ServerEntryScreen(onServerConnected = { screen = "login" })
                    "login" -> LoginScreen(serverUrl = config.serverUrl, onLoginSuccess = { screen = "home" })
                    "home" -> JellyfinHomeScreen(onMoviesLibrary = { screen = "movies/" + it.id }, onTvShowsLibrary = { screen = "tvshows/" + it.id }, onMusic = { startActivity(Intent(this, MusicActivity::class.java)) }, onSearch = { screen = "search" }, onSettings = { screen = "settings" })
                    "settings" -> SettingsScreen(
                        onBack = { screen = "home" },
                        onServerSelected = { server ->
                            server.toJellyfinConfig(this)
                            screen = if (config.isConfigured) "home" else "login"
                        },
                        onAddServer = { screen = "entry" },
                        onSignOut = { screen = "servers" }
                    )
                    "search" -> SearchScreen(onBack = { screen = "home" })
                    else -> if (screen.startsWith("movies/")) MoviesLibraryScreen(screen.removePrefix("movies/"), onSearch = { screen = "search" }, onSettings = { screen = "settings" })
                        else if (screen.startsWith("tvshows/")) TvShowsLibraryScreen(libraryId = screen.removePrefix("tvshows/"))
                }
            }
        }
    }
}
