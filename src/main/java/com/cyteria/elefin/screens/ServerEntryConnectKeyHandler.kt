/*
 * Key handler for the server-entry screen that tries to connect to the typed address when Enter is
 * released. As a (KeyEvent) -> Boolean it fits Compose key callbacks. connectToServer receives the
 * address, config, scope and message states along with isConnecting, and reports success through
 * onServerConnected.
 */
package com.cyteria.elefin.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.cyteria.elefin.jellyfin.JellyfinConfig

import kotlinx.coroutines.CoroutineScope

internal class ServerEntryConnectKeyHandler(
    private val prefillAddress: String?,
    private val isConnecting: MutableState<Boolean>,
    private val isScanning: MutableState<Boolean>,
    private val context: Context,
    private val config: JellyfinConfig,
    private val coroutineScope: CoroutineScope,
    private val serverAddress: MutableState<String>,
    private val errorMessage: MutableState<String?>,
    private val statusMessage: MutableState<String?>,
    private val onServerConnected: (String) -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // This uses the same guard as the auto-detect handler: KeyUp only, and no connect while a
        // connect or scan is in progress or when an address was prefilled. Otherwise false lets
        // the event propagate.
        if (event.type == KeyEventType.KeyUp && event.key == Key.Enter && !isConnecting.value && !isScanning.value && prefillAddress == null) {
            connectToServer(
                context,
                config,
                coroutineScope,
                serverAddress,
                errorMessage,
                isConnecting,
                statusMessage,
                onServerConnected
            )
            return true
        }
        return false
    }
}
