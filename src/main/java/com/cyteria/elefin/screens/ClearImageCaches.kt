/*
 * Empties Coil's shared disk and memory image caches, skipping any cache that is absent.
 */
package com.cyteria.elefin.screens

import android.content.Context
import coil.Coil

fun clearImageCaches(context: Context) {
    Coil.imageLoader(context).apply {
        diskCache?.clear()
        memoryCache?.clear()
    }
}
