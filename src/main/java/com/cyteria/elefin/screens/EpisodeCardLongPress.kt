/*
 * Waits longPressDuration, then calls onLongPress only if episodeCardKeyDownTime still returns
 * non-null and a callback exists.
 */
package com.cyteria.elefin.screens

import kotlinx.coroutines.delay

internal suspend fun episodeCardLongPress(
    longPressDuration: Long,
    onLongPress: (() -> Unit)?,
    keyDownTime: androidx.compose.runtime.MutableState<Long?>,
) {
    delay(longPressDuration)
    if (episodeCardKeyDownTime(keyDownTime) != null && onLongPress != null) {
        onLongPress()
    }
}
