package com.cyteria.elefin.music.ui.apple

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest

/**
 * Renders the album artwork cropped to fill its container, blurred and covered
 * with a dark overlay. Uses Compose `Modifier.blur()` on Android 12+ (API 31);
 * older devices get a semi-transparent image instead.
 *
 * Hand the [imageUrl] of the current album; pass `null` to fall back to a dark
 * vertical gradient.
 */
@Composable
fun AppleBlurBackground(
    imageUrl: String?,
    modifier: Modifier = Modifier,
    darkOverlayAlpha: Float = 0.55f,
    blurRadius: Float = 80f,
) {
    // With no URL, no image request is made and only the gradient is drawn.
    if (imageUrl == null) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color(0xFF1C1C1E),
                            Color.Black,
                        )
                    )
                )
        )
        return
    }

    Box(modifier = modifier.fillMaxSize()) {
        val context = LocalContext.current
        val request = ImageRequest.Builder(context)
            .data(imageUrl)
            .crossfade(true)
            .build()
        val baseModifier = Modifier.fillMaxSize()
        // Modifier.blur needs Android 12 (API 31) or later.
        val withBlur = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            baseModifier.blur(blurRadius.dp)
        } else {
            // Fallback: Modifier.blur has no effect before Android 12, so the
            // image is only dimmed by lowering its alpha.
            baseModifier.graphicsLayer { alpha = 0.6f }
        }
        // The overlay sits inside the blur or alpha layer. Before Android 12 the 0.6 alpha also
        // fades the overlay, so the default 0.55 black shows as about 0.33.
        val finalModifier = withBlur.drawWithContent {
            // Drawing the content first puts the dark rectangle on top of the image.
            drawContent()
            drawRect(color = Color.Black.copy(alpha = darkOverlayAlpha))
        }
        // While the image loads, a plain black box shows instead.
        SubcomposeAsyncImage(
            model = request,
            contentDescription = null,
            modifier = finalModifier,
            loading = {
                Box(modifier = Modifier.fillMaxSize().background(Color.Black))
            },
            contentScale = ContentScale.Crop,
        )
    }
}
