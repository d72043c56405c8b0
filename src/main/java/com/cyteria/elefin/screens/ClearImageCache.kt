package com.cyteria.elefin.screens

import android.content.Context
import android.util.Log
import coil.Coil

/**
 * Clears Coil's shared loader, so every screen using it must reload its images.
 */
internal suspend fun clearImageCache(context: Context): Int {
    // Get Coil's singleton image loader
    val imageLoader = Coil.imageLoader(context)
    // Clear the disk cache
    imageLoader.diskCache?.clear()
    // Clear the memory cache
    imageLoader.memoryCache?.clear()
    
    return Log.d("JellyfinHomeScreen", "Image cache cleared for home screen refresh")
}
