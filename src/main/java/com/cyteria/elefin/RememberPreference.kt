/*
 * Wraps one AppSettings entry in Compose state. The first composition reads the stored value, and
 * each assignment updates the state, which recomposes its readers, then writes the value back.
 */
package com.cyteria.elefin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.cyteria.elefin.jellyfin.AppSettings
import kotlinx.serialization.KSerializer

/** A value kept in AppSettings under [key] as state: it reads the stored value (or [defaultValue]); assigning stores it. */
@Composable
fun <T> rememberPreference(key: String, defaultValue: T, serializer: KSerializer<T>? = null): MutableState<T> {
    val settings = AppSettings(LocalContext.current)
    // Keyed on key only, so a changed defaultValue or serializer keeps the state built on the
    // first read. Writes made through other AppSettings objects never reach this state.
    return remember(key) {
        val state = mutableStateOf(settings.read(key, defaultValue, serializer))
        object : MutableState<T> {
            override var value: T
                get() = state.value
                set(v) {
                    state.value = v
                    settings.write(key, v, serializer)
                }
            override fun component1() = value
            // The destructured setter goes through value's setter, so it stores the value too.
            override fun component2(): (T) -> Unit = { value = it }
        }
    }
}
