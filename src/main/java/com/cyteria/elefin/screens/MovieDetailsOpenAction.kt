/*
 * Click action that opens the details screen for one movie by building the activity's intent and
 * starting it from the given context.
 */
package com.cyteria.elefin.screens

import android.content.Context

import com.cyteria.elefin.MovieDetailsActivity
import com.cyteria.elefin.jellyfin.JellyfinItem

class MovieDetailsOpenAction(
    private val context: Context,
    private val movie: JellyfinItem,
) : () -> Unit {

    override fun invoke() {
        val intent = MovieDetailsActivity.createIntent(
            context = context,
            item = movie
        )
        context.startActivity(intent)
    }
}
