/*
 * Looks up the parent series of the item in itemDetails and stores its name in seriesName, logging
 * any failure instead of throwing.
 */
package com.cyteria.elefin.screens

import android.util.Log

import androidx.compose.runtime.MutableState

import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

suspend fun loadSeriesName(
    jellyfinApiService: JellyfinApiService,
    itemDetails: MutableState<JellyfinItem?>,
    seriesName: MutableState<String?>
) {
    try {
        val seriesItem = itemDetails.value.let {
            // A null item or seriesId throws here and is caught below.
            jellyfinApiService.getItemDetails(it!!.seriesId!!)
        }
        seriesName.value = seriesItem?.name
    } catch (e: Exception) {
        Log.w("JellyfinPlayer", "Error fetching series name", e)
    }
}
