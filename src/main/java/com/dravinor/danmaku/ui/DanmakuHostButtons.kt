package com.dravinor.danmaku.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared button content lambdas used by the danmaku host.
 */
internal val sendButtonText: @Composable RowScope.() -> Unit = {
    Text("Send")
}

/**
 * Top-level val keeps one lambda instance shared across all recompositions and callers.
 */
internal val pauseButtonText: @Composable RowScope.() -> Unit = {
    Text("Pause")
}
