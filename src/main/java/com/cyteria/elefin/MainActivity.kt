package com.cyteria.elefin

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.azhon.appupdate.manager.DownloadManager
import com.cyteria.elefin.screens.ServerSelectionScreen
import com.cyteria.elefin.screens.UpdateDialog
import com.cyteria.elefin.updater.CustomData
import com.cyteria.elefin.updater.GitHubRelease
import com.cyteria.elefin.updater.UpdateCustomService

@Composable
fun UpdateChecker(localVersionCode: Int, activity: MainActivity) {
    val showUpdateDialog = remember { mutableStateOf(false) }
    val latestRelease = remember { mutableStateOf<GitHubRelease?>(null) }

    LaunchedEffect(Unit) {
        try {
            var updateData: CustomData? = UpdateCustomService.getLatestRelease()

            // Fall back to the second source when the first one has no update data
            if (updateData == null) {
                updateData = UpdateCustomService.getLatestRelease2()
            }

            updateData?.let { data ->
                val update = data.update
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
        setContent {
            JellyfinAppTheme {
                ServerSelectionScreen(onServerSelected = {}, onBack = { finish() }, onAddServer = {})
            }
        }
    }
}
