package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState

/**
 * Sets the flag to true, as markInitialFocusPerformed does; setting it again changes nothing.
 */
fun markInitialFocusPerformedOnce(hasPerformedInitialFocus: MutableState<Boolean>) {
    setHasPerformedInitialFocus(hasPerformedInitialFocus, true)
}
