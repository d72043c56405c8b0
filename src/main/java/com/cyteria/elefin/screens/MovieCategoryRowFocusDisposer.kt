/*
 * Removes this row's focus requester from the shared map when the DisposableEffect is disposed, so
 * that row's index no longer maps to it.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.focus.FocusRequester

internal class MovieCategoryRowFocusDisposer(
    private val movieCategoryFocusRequesters: MutableMap<Int, FocusRequester>,
    private val movieCategoryIdx: Int,
) :
    DisposableEffectResult {
    override fun dispose() {
        movieCategoryFocusRequesters.remove(movieCategoryIdx)
    }
}
