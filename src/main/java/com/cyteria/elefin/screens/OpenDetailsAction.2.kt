package com.cyteria.elefin.screens

import android.content.Context
import com.cyteria.elefin.MovieDetailsActivity
import com.cyteria.elefin.SeriesDetailsActivity
import com.cyteria.elefin.jellyfin.JellyfinItem

internal class OpenDetailsAction(
    private val item: JellyfinItem,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Only type "Series" opens series details; every other type, episodes included, opens
        // movie details.
        val intent = if (item.type == "Series") {
            SeriesDetailsActivity.createIntent(context, item, true)
        } else {
            MovieDetailsActivity.createIntent(context, item, true)
        }
        context.startActivity(intent)
    }
}
