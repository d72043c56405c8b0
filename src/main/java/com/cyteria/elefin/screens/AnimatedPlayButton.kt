/*
 * Draws a pill-shaped play button for a TV screen. It shows only an icon in a 28 dp circle and, on
 * focus, widens to fit a text label. Focus is tracked in local state, which drives the size,
 * whether the label is shown and whether an optional Lottie animation plays behind the content.
 * Clicks go straight to the caller's callback, with no press indication.
 */
package com.cyteria.elefin.screens

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition

@Composable
fun AnimatedPlayButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    text: String = "Play",
    icon: ImageVector = Icons.Default.PlayArrow,
    width : Dp = 85.dp,
    iconSize : Dp = 20.4.dp,
    showText : Boolean = true,
    style : TextStyle = MaterialTheme.typography.labelLarge.copy(
        fontSize = MaterialTheme.typography.labelLarge.fontSize * 0.7f // Reduces font size by 30%
    ),
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
    animationRes: Int? = null,
) {
    // Set only by the focus callback on the Box below; starts false, so the button first renders
    // collapsed.
    var isFocused by remember { mutableStateOf(false) }
    
    // A null or zero animationRes still builds a spec, with 0; everything below handles a null
    // composition as having no background animation.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(if (animationRes != null && animationRes != 0) animationRes else 0)
    )
    // The animation plays only while focused and loaded. restartOnPlay makes each regained focus
    // start it from the first frame, and it then loops until focus leaves.
    val progress by animateLottieCompositionAsState(
        composition = composition,
        isPlaying = isFocused && composition != null,
        restartOnPlay = true,
        iterations = if (composition != null) LottieConstants.IterateForever else 1,
    )
    
    // Unfocused it is a fixed 28x28 circle; focused it keeps the 28 dp height but takes the width
    // of the Row content.
    val buttonWidth = if (isFocused) Modifier.wrapContentWidth().height(28.dp) else Modifier.size(28.dp)

    val interactionSource = remember { MutableInteractionSource() }
    
    // Modifier order matters here. animateContentSize comes after the size so the width change
    // animates over 300 ms, and the background comes after that so the circle shape follows the
    // animated bounds. onFocusChanged sits before clickable so it sees the focus state clickable
    // provides.
    Box(
        modifier = modifier
            .then(buttonWidth)
            .animateContentSize(
                animationSpec = tween(
                    durationMillis = 300,
                    easing = FastOutSlowInEasing
                )
            )
            .background(
                color = containerColor,
                shape = CircleShape,
            )
            .onFocusChanged { state ->
                isFocused = state.isFocused
            }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first, filling the Box, so it sits behind the icon and label.
        composition?.let {
            LottieAnimation(
                composition = it,
                progress = { progress },
                modifier = Modifier.fillMaxSize()
            )
        }
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 8.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label doubles as the content description, so the button keeps an accessible name
            // even when the text is hidden.
            Icon(
                imageVector = icon,
                contentDescription = text,
                modifier = Modifier.size(iconSize),
                tint = contentColor
            )
            // The label appears only when focused and showText is true. It adds 6 dp of spacer
            // plus 12 dp of padding on each side, which the wrapContentWidth above takes up.
            if (isFocused && showText) {
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = text,
                    modifier = Modifier.padding(horizontal = 12.dp),
                    color = contentColor,
                    style = style
                )
            }
        }
    }
}
