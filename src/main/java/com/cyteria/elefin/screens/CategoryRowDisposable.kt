/*
 * When the effect is disposed, removes this row's focus requester from the shared map, using the
 * row's index as the key.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.focus.FocusRequester

class CategoryRowDisposable(
    private val focusRequesters: MutableMap<Int, FocusRequester>,
    private val index: Int,
) : DisposableEffectResult {
    override fun dispose() {
        focusRequesters.remove(index)
    }
}
