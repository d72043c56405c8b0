package com.cyteria.elefin.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.cyteria.elefin.jellyseerr.JellyseerrCast

// Row content for the cast list: one card per cast member
internal val CastItemContent: (
    items: List<JellyseerrCast>
) -> @Composable LazyItemScope.(Int) -> Unit =
    { items -> { index -> JellyseerrCastCard(items[index]) } }
