/*
 * Draws the media card used by the home rows and library grids, plus a continue-watching wrapper
 * and a variant that takes an explicit Composer and a default mask. The main card remembers its
 * Coil request keyed by the inputs that change the image, tracks its own focus to scale itself and
 * report changes through onFocus, and draws its overlays from the item's userData. The mask
 * variant resolves each left-out parameter to its default by bit, then invokes the stored
 * horizontalCard lambda with the given composer.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * The card of the home and library rows: the item's image (a poster, or a 16:9 frame for episodes, continue-watching
 * and wide cards) under the server's auth headers, with the played mark, the unplayed-episode count and the progress
 * bar unless [useSimpleCards]. [onFocus] hears every focus change; a focused card grows unless [lowPowerMode].
 * A new [imageRefreshKey] loads the image again; [isLandscape] null picks the shape from the item; a [directImageUrl]
 * (a Jellyseerr poster) is loaded instead of the server's image; [showTitle] writes the item's name over the image's foot.
 */
@Composable
fun JellyfinHorizontalCard(
    item: JellyfinItem,
    apiService: JellyfinApiService?,
    onClick: () -> Unit = {},
    onFocus: ((Boolean) -> Unit)? = null,
    cacheLibraryImages: Boolean = true,
    reducePosterResolution: Boolean = false,
    isContinueWatching: Boolean = false,
    unplayedCount: Int? = null,
    showProgressFlash: Boolean = false,
    useSimpleCards: Boolean = false,
    useGoogleTvCards: Boolean = false,
    lowPowerMode: Boolean = false,
    imageRefreshKey: Long = 0L,
    isLandscape: Boolean? = null,
    directImageUrl: String? = null,
    showTitle: Boolean = false,
) {
    // An explicit isLandscape wins. Otherwise an Episode, a continue-watching card or Google TV
    // cards give the wide shape, and anything else gives a poster.
    val landscape = isLandscape ?: (isContinueWatching || useGoogleTvCards || item.type == "Episode")
    val context = LocalContext.current
    // The local copy lets the focus modifier report only real changes, so onFocus is not called
    // again on repeated events with the same state.
    var focused by remember { mutableStateOf(false) }
    // Reduced resolution asks the server for images 300 wide instead of 400.
    val width = if (reducePosterResolution) 300 else 400
    // The request is rebuilt only when one of these keys changes.
    val request = remember(item.id, apiService, cacheLibraryImages, width, imageRefreshKey, directImageUrl) {
        // One flag switches both the memory cache and the disk cache.
        val cache = if (cacheLibraryImages) CachePolicy.ENABLED else CachePolicy.DISABLED
        // A direct URL is loaded as is, without the server's auth headers. The "refresh" parameter
        // enters Coil's memory cache key by default, so each new imageRefreshKey misses the old
        // cached entry. Crossfade is off in low power mode.
        ImageRequest.Builder(context)
            .data(directImageUrl ?: apiService?.getImageUrl(item.id, "Primary", item.imageTags?.get("Primary"), maxWidth = width))
            .apply { if (directImageUrl == null) apiService?.let { headers(it.getImageRequestHeaders()) } }
            .memoryCachePolicy(cache).diskCachePolicy(cache)
            .setParameter("refresh", imageRefreshKey)
            .crossfade(!lowPowerMode)
            .build()
    }
    // Landscape cards are 180×101 dp, close to 16:9, and posters are 105×158 dp. A focused card is
    // scaled by 1.08 unless lowPowerMode is on.
    Card(
        onClick = onClick,
        shape = RoundedCornerShape(8.dp),
        modifier = Modifier
            .size(if (landscape) 180.dp else 105.dp, if (landscape) 101.dp else 158.dp)
            .scale(if (focused && !lowPowerMode) 1.08f else 1f)
            .onFocusChanged { if (it.isFocused != focused) { focused = it.isFocused; onFocus?.invoke(it.isFocused) } },
    ) {
        // This grey shows while the image loads or if it fails to load.
        Box(Modifier.fillMaxSize().background(Color(0xFF2A2A2A))) {
            AsyncImage(request, contentDescription = item.name, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            if (showTitle) {
                Text(item.name, Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Color.Black.copy(alpha = 0.6f))
                    .padding(horizontal = 6.dp, vertical = 2.dp), color = Color.White, fontSize = 11.sp, maxLines = 1)
            }
            // Simple cards keep the image and the optional title but drop the played mark, the
            // count and the bar.
            if (!useSimpleCards) {
                val userData = item.userData
                // A played item shows the check and never the count. The count shows only when it
                // is above zero.
                if (userData?.played == true) {
                    Icon(Icons.Default.Check, null, Modifier.align(Alignment.TopEnd).padding(4.dp).size(18.dp)
                        .background(Color(0xFF00A4DC), CircleShape), tint = Color.White)
                } else if (unplayedCount != null && unplayedCount > 0) {
                    Text("$unplayedCount", Modifier.align(Alignment.TopEnd).padding(4.dp)
                        .background(Color(0xFF00A4DC), RoundedCornerShape(9.dp)).padding(horizontal = 6.dp),
                        color = Color.White, fontSize = 11.sp)
                }
                // The server's percentage (0–100) becomes a fraction: 42.5 gives 0.425, and a
                // missing percentage gives 0, which hides the bar.
                val progress = (userData?.playedPercentage ?: 0.0).toFloat() / 100f
                // The bar shows only on continue-watching cards or with the flash. It is white for
                // the flash and blue otherwise.
                if ((isContinueWatching || showProgressFlash) && progress > 0f) {
                    LinearProgressIndicator(
                        progress = { progress },
                        modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(4.dp),
                        color = if (showProgressFlash) Color.White else Color(0xFF00A4DC),
                        trackColor = Color.Black.copy(alpha = 0.5f),
                    )
                }
            }
        }
    }
}

/** A continue-watching card: the 16:9 card with the played share of the item as a bar. */
@Composable
fun JellyfinHorizontalCardWithProgress(
    item: JellyfinItem,
    apiService: JellyfinApiService?,
    onClick: () -> Unit,
    onFocus: ((Boolean) -> Unit)? = null,
    useSimpleCards: Boolean = false,
    useGoogleTvCards: Boolean = false,
    lowPowerMode: Boolean = false,
    imageRefreshKey: Long = 0L,
) = JellyfinHorizontalCard(
    item, apiService, onClick, onFocus, isContinueWatching = true, useSimpleCards = useSimpleCards,
    useGoogleTvCards = useGoogleTvCards, lowPowerMode = lowPowerMode, imageRefreshKey = imageRefreshKey,
)

/**
 * The card is stored as a composable lambda with its fourteen parameters in declaration order, so
 * the mask variant can call it through ComposableLambda with an explicit composer.
 */
private val horizontalCard: @Composable (
    JellyfinItem, JellyfinApiService?, () -> Unit, ((Boolean) -> Unit)?, Boolean, Boolean, Boolean, Int?, Boolean, Boolean,
    Boolean, Boolean, Long, Boolean?,
) -> Unit = { a, b, c, d, e, f, g, h, i, j, k, l, m, n -> JellyfinHorizontalCard(a, b, c, d, e, f, g, h, i, j, k, l, m, n) }

/**
 * The explicit-composer form that the compiler-lowered item lambdas call: bit i of [mask0] set means parameter i was
 * left out, so its default applies instead of the placeholder passed.
 */
@JvmName("JellyfinHorizontalCardLowered")
fun JellyfinHorizontalCard(
    item: JellyfinItem, apiService: JellyfinApiService?, onClick: () -> Unit, onFocus: ((Boolean) -> Unit)?,
    cacheLibraryImages: Boolean, reducePosterResolution: Boolean, isContinueWatching: Boolean, unplayedCount: Int?,
    showProgressFlash: Boolean, useSimpleCards: Boolean, useGoogleTvCards: Boolean, lowPowerMode: Boolean,
    imageRefreshKey: Long, isLandscape: Boolean?, composer: Composer, changed: Int, changed1: Int, mask0: Int,
) {
    // Bit i of mask0 picks parameter i's default. For example, mask0 = 132 (bits 2 and 7) replaces
    // onClick with {} and unplayedCount with null. Bits 0 and 1 are never checked, so item and
    // apiService are always passed as given.
    fun <T> arg(index: Int, value: T, default: T) = if (mask0 and (1 shl index) != 0) default else value
    (horizontalCard as ComposableLambda).invoke(
        item, apiService, arg(2, onClick) {}, arg(3, onFocus, null), arg(4, cacheLibraryImages, true),
        arg(5, reducePosterResolution, false), arg(6, isContinueWatching, false), arg(7, unplayedCount, null),
        arg(8, showProgressFlash, false), arg(9, useSimpleCards, false), arg(10, useGoogleTvCards, false),
        arg(11, lowPowerMode, false), arg(12, imageRefreshKey, 0L), arg(13, isLandscape, null), composer, changed, changed1,
    )
}
