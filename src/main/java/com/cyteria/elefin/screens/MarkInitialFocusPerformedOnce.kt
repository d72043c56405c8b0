package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState

/**
 * Same body as markInitialFocusPerformed; setting the flag again changes nothing.
 */
fun markInitialFocusPerformedOnce(hasPerformedInitialFocus: MutableState<Boolean>) {
    setHasPerformedInitialFocus(hasPerformedInitialFocus, true)
}
