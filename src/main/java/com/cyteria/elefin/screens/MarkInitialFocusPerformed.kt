/*
 * Sets the initial-focus flag to true through setHasPerformedInitialFocus.
 */
package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState

fun markInitialFocusPerformed(hasPerformedInitialFocus: MutableState<Boolean>) {
    setHasPerformedInitialFocus(hasPerformedInitialFocus, true)
}
