/*
 * Supplies lazy-list rows for a cast list: each call draws a CastMemberCard for the person at the
 * given index, which must be in range.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.Person

class CastMemberItem(
    private val items: List<Person>,
    private val apiService: JellyfinApiService,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        CastMemberCard(person = items[index], apiService = apiService)
    }
}
