package com.cyteria.elefin.screens

import android.content.Context
import coil.Coil

/**
 * Either cache may be unconfigured; the safe call then skips it.
 */
suspend fun clearImageCache(context: Context) {
    val loader = Coil.imageLoader(context)
    loader.diskCache?.clear()
    loader.memoryCache?.clear()
}
