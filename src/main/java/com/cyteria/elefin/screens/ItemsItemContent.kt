/*
 * Looks up the person at a lazy list index in the held list and draws a cast member card for them,
 * passing along the shared API service.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.Person

// Renders one cast member card per lazy list index.
class ItemsItemContent(val items: List<Person>, val apiService: JellyfinApiService,) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within 0 until items.size, or the list lookup throws.
        val person = items[index]
        CastMemberCard(person, apiService)
    }
}
