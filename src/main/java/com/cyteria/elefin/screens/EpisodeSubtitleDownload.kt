/*
 * Downloads one OpenSubtitles result for an episode and saves it. On success it refreshes the
 * shared list of downloaded subtitles, passes the saved path to the optional selection callback
 * and closes the dialog. A null path or an exception shows a long toast instead. isDownloading is
 * reset in finally, so the download flag clears whatever the outcome.
 */
package com.cyteria.elefin.screens

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.subtitles.DownloadedSubtitle
import com.cyteria.elefin.subtitles.OpenSubtitlesApi
import com.cyteria.elefin.subtitles.SubtitleResult

internal suspend fun downloadEpisodeSubtitle(
    context: Context,
    item: JellyfinItem,
    subtitle: SubtitleResult,
    onDownloadedSubtitleSelected: ((String) -> Unit)?,
    onDismiss: () -> Unit,
    downloadedSubtitles: MutableState<List<DownloadedSubtitle>>,
    isDownloading: MutableState<Boolean>
) {
    try {
        val path = OpenSubtitlesApi.downloadAndSaveSubtitle(context, item.id, subtitle)
        if (path != null) {
            // Reload the saved list before dismissing so the new file is already listed.
            downloadedSubtitles.value = OpenSubtitlesApi.getDownloadedSubtitles(context, item.id)
            onDownloadedSubtitleSelected?.invoke(path)
            onDismiss()
        } else {
            // A null path means the download failed; a generic message is used when lastError is
            // null.
            val errorMsg = OpenSubtitlesApi.lastError ?: "Download failed"
            Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Log.e("EpisodeSubtitleDialog", "Error downloading subtitle", e)
        Toast.makeText(context, "Download failed: ${e.message}", Toast.LENGTH_LONG).show()
    } finally {
        isDownloading.value = false
    }
}
