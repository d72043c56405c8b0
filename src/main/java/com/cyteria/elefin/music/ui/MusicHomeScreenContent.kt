/*
 * Holds the home screen's back and skip icons and a horizontal gap as composable lambdas, each
 * created once in the object. The icons fix their own size and white tint, so they look the same
 * on any background.
 */
package com.cyteria.elefin.music.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon

object MusicHomeScreenContent {

    internal val backButtonIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(17.dp),
            tint = Color.White
        )
    }

    /**
     * It has no receiver scope, so any composable can call it; it sets only a width, which gives
     * an 8dp gap between row neighbours and adds no height.
     */
    internal val widthSpacer: @Composable () -> Unit = {
        Spacer(modifier = Modifier.width(8.dp))
    }

    internal val nextButtonIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.SkipNext,
            contentDescription = "Next",
            modifier = Modifier.size(28.dp),
            tint = Color.White
        )
    }
}
