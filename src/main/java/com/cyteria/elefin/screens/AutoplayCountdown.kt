/*
 * Counts down from settings.autoplayCountdownSeconds, one tick per second, then calls
 * startNextEpisode, unless the cancelled or already-autoplaying flags are raised first. Each tick
 * writes the seconds left to autoplayCountdown. An abort inside the loop also hides the next-up
 * overlay.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.cyteria.elefin.jellyfin.AppSettings
import kotlinx.coroutines.delay

internal suspend fun runAutoplayCountdown(
    settings: AppSettings,
    startNextEpisode: () -> Unit,
    autoplayCancelled: MutableState<Boolean>,
    isAutoPlayingNext: MutableState<Boolean>,
    showNextUpOverlay: MutableState<Boolean>,
    autoplayCountdown: MutableState<Int>
) {
    val countdownSeconds = settings.autoplayCountdownSeconds
    Log.d("JellyfinPlayer", "⏱️ Starting ${countdownSeconds}s countdown...")

    var countdown = countdownSeconds
    // With 3 seconds this publishes 3, 2 and 1, then 0 after about 3 s. A setting of 0 or less
    // skips the loop, so the final check runs at once.
    while (countdown > 0) {
        if (isAutoplayCancelledState(autoplayCancelled) || isAutoPlayingNextState(isAutoPlayingNext)) {
            Log.d("JellyfinPlayer", "⛔ Countdown aborted (cancelled=${isAutoplayCancelledState(autoplayCancelled)}, autoplaying=${isAutoPlayingNextState(isAutoPlayingNext)})")
            setShowNextUpOverlayState(showNextUpOverlay, false)
            return
        }
        setAutoplayCountdownState(autoplayCountdown, countdown)
        Log.d("JellyfinPlayer", "⏱️ Countdown: $countdown")
        delay(1000)
        countdown--
    }

    // The flags are checked again here because they can change during the last one-second delay.
    // Unlike the in-loop abort, this branch leaves showNextUpOverlay untouched.
    if (!isAutoplayCancelledState(autoplayCancelled) && !isAutoPlayingNextState(isAutoPlayingNext)) {
        setAutoplayCountdownState(autoplayCountdown, 0)
        Log.d("JellyfinPlayer", "⏱️ Countdown finished — starting next episode!")
        startNextEpisode()
    } else {
        Log.d("JellyfinPlayer", "⛔ Countdown finished but conditions changed, not starting")
    }
}
