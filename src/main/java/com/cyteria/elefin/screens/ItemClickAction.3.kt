package com.cyteria.elefin.screens

import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Example: 600,000,000 ticks give 60,000 ms; no user data resumes at 0.
 */
class ItemClickAction(private val item: JellyfinItem, private val onItemClick: (JellyfinItem, Long) -> Unit) :
    () -> Unit {

    // Resume position: ticks converted to milliseconds
    override fun invoke() = onItemClick(item, item.userData?.positionTicks?.div(10000) ?: 0L)
}
