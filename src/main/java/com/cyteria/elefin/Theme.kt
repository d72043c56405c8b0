/*
 * Wraps the app's content in the TV Material theme, starting from a fixed dark color scheme and
 * replacing its colors and medium corner shape with a theme fetched from the server when remote
 * theming is on and a server is configured. The fetched theme lives in remembered state, so the
 * effect that loads it and the recompositions that read it share one value. Navigation sounds come
 * from two places: a focus manager wrapper provided to all descendants, and a preview key handler
 * on a full-size box around the content; both check the sound setting when they fire.
 */
package com.cyteria.elefin

import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Shapes
import androidx.tv.material3.darkColorScheme
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinConfig
import com.cyteria.elefin.theme.ThemeConfig
import com.cyteria.elefin.theme.ThemeLoader

@Composable
fun JellyfinAppTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val view = LocalView.current
    // Remembered so one settings object and one config object serve every recomposition instead of
    // being rebuilt each time.
    val appSettings = remember { AppSettings(context) }
    val jellyfinConfig = remember { JellyfinConfig(context) }
    // A settings change bumps this state: reading it below recomposes the theme, so the effect keys
    // read the settings again and a switch made on the settings screen applies at once.
    val settingsChanges = remember { mutableIntStateOf(0) }
    // The function returned by observe is the dispose action, so the listener is removed when the
    // theme leaves composition.
    DisposableEffect(appSettings) { onDispose(appSettings.observe { settingsChanges.intValue++ }) }

    LaunchedEffect(appSettings.navigationSoundsEnabled, settingsChanges.intValue) {
        // Copies the setting onto the root view's own flag, which the platform consults for the
        // view's click and touch sounds.
        view.isSoundEffectsEnabled = appSettings.navigationSoundsEnabled
    }

    // Default (fallback) theme colors
    // primary #FFA78BFA
    val defaultPrimary = Color(0xFFA78BFA)
    // background #FF000000
    val defaultBackground = Color(0xFF000000)
    // surface #FF1C1B1F
    val defaultSurface = Color(0xFF1C1B1F)

    // A var because a loaded remote theme replaces it below; the other scheme slots keep the
    // darkColorScheme defaults.
    var colorScheme = darkColorScheme(
        primary = defaultPrimary,
        onPrimary = Color(0xFFFFFFFF),
        background = defaultBackground,
        onBackground = Color(0xFFFFFFFF),
        surface = defaultSurface,
        onSurface = Color(0xFFFFFFFF)
    )

    // Holds the remotely loaded theme across recompositions
    val loadedThemeConfig = remember { mutableStateOf<ThemeConfig?>(null) }

    // Load remote theme when settings or config change
    LaunchedEffect(appSettings.remoteThemingEnabled, jellyfinConfig.isConfigured) {
        // The else branch clears the loaded theme, so turning remote theming off or losing the
        // server config brings back the defaults.
        if (appSettings.remoteThemingEnabled && jellyfinConfig.isConfigured) {
            val themeLoader = ThemeLoader(
                jellyfinConfig.serverUrl,
                jellyfinConfig.accessToken
            )
            try {
                val remoteTheme = themeLoader.loadThemeFromServer()

                // A null result leaves any theme loaded earlier in place rather than clearing it.
                if (remoteTheme != null) {
                    loadedThemeConfig.value = remoteTheme
                }
            } catch (e: Exception) {
                Log.e("JellyfinAppTheme", "Failed to load remote theme: ${e.message}", e)
                // A failed load drops back to the default colors instead of keeping an earlier
                // remote theme.
                loadedThemeConfig.value = null // Fallback to default
            } finally {
                // In finally so the loader is closed after success, failure and cancellation
                // alike.
                themeLoader.close()
            }
        } else {
            loadedThemeConfig.value = null
        }
    }

    // Apply loaded colors if a remote theme has been loaded
    if (loadedThemeConfig.value != null) {
        // Rebuilt on each recomposition from the remembered config, so the scheme follows any new
        // value the effect stores.
        colorScheme = darkColorScheme(
            primary = loadedThemeConfig.value!!.colors.primary,
            onPrimary = loadedThemeConfig.value!!.colors.onPrimary,
            background = loadedThemeConfig.value!!.colors.background,
            onBackground = loadedThemeConfig.value!!.colors.onBackground,
            surface = loadedThemeConfig.value!!.colors.surface,
            onSurface = loadedThemeConfig.value!!.colors.onSurface,
        )
    }

    var shapes = Shapes()

    // Apply corner radius if the loaded theme defines shapes
    if (loadedThemeConfig.value?.shapes != null) {
        val themeShapeConfig = loadedThemeConfig.value!!.shapes!!
        // Only the medium shape takes the server radius; small and large stay at the Shapes
        // defaults.
        shapes = Shapes(
            medium = RoundedCornerShape(themeShapeConfig.cornerRadius),
        )
    }

    // Wrap the focus manager to play navigation sounds when focus moves
    val originalFocusManager = LocalFocusManager.current
    // Keyed on the focus manager, view and settings, so a new wrapper is built only when one of
    // them changes; every other FocusManager member is forwarded by delegation.
    val soundFocusManager = remember(originalFocusManager, view, appSettings) {
        object : FocusManager by originalFocusManager {
            override fun moveFocus(focusDirection: FocusDirection): Boolean {
                val moved = originalFocusManager.moveFocus(focusDirection)
                // The setting is read at call time, not captured, so toggling it takes effect
                // without rebuilding the wrapper; no sound plays when focus could not move.
                if (moved && appSettings.navigationSoundsEnabled) {
                    val soundConstant = when (focusDirection) {
                        FocusDirection.Down -> android.view.SoundEffectConstants.NAVIGATION_DOWN
                        FocusDirection.Up -> android.view.SoundEffectConstants.NAVIGATION_UP
                        FocusDirection.Left -> android.view.SoundEffectConstants.NAVIGATION_LEFT
                        FocusDirection.Right -> android.view.SoundEffectConstants.NAVIGATION_RIGHT
                        else -> android.view.SoundEffectConstants.NAVIGATION_UP // Fallback
                    }
                    view.playSoundEffect(soundConstant)
                }
                return moved
            }
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        shapes = shapes,
        typography = AppTypography,
        content = {
            CompositionLocalProvider(LocalFocusManager provides soundFocusManager) {
                // onPreviewKeyEvent sees each key before the children do, so the sound plays ahead
                // of the focus move the key causes.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .onPreviewKeyEvent { event ->
                            if (appSettings.navigationSoundsEnabled && event.type == KeyEventType.KeyDown) {
                                when (event.nativeKeyEvent.keyCode) {
                                    android.view.KeyEvent.KEYCODE_DPAD_UP -> view.playSoundEffect(android.view.SoundEffectConstants.NAVIGATION_UP)
                                    android.view.KeyEvent.KEYCODE_DPAD_DOWN -> view.playSoundEffect(android.view.SoundEffectConstants.NAVIGATION_DOWN)
                                    android.view.KeyEvent.KEYCODE_DPAD_LEFT -> view.playSoundEffect(android.view.SoundEffectConstants.NAVIGATION_LEFT)
                                    android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> view.playSoundEffect(android.view.SoundEffectConstants.NAVIGATION_RIGHT)
                                    android.view.KeyEvent.KEYCODE_DPAD_CENTER -> view.playSoundEffect(android.view.SoundEffectConstants.CLICK)
                                    android.view.KeyEvent.KEYCODE_ENTER -> view.playSoundEffect(android.view.SoundEffectConstants.CLICK)
                                    else -> { }
                                }
                            }
                            // Returning false leaves the event unconsumed, so descendants still
                            // receive and handle it.
                            false
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // Placed inside the provider so descendants that read LocalFocusManager get
                    // the sound-playing wrapper.
                    content()
                }
            }
        }
    )
}

/** The app's text styles: the TV material defaults. */
val AppTypography = androidx.tv.material3.Typography()
