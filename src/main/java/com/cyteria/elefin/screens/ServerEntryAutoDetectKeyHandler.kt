/*
 * Key handler for the server-entry screen that starts local server discovery when Enter is
 * released. It matches the (KeyEvent) -> Boolean shape of Compose key callbacks, and the
 * constructor captures the screen's shared state holders so autoDetectServers can update them.
 * Returning true consumes the event.
 */
package com.cyteria.elefin.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.cyteria.elefin.jellyfin.ServerDiscovery

import kotlinx.coroutines.CoroutineScope

internal class ServerEntryAutoDetectKeyHandler(
    private val prefillAddress: String?,
    private val isConnecting: MutableState<Boolean>,
    private val isScanning: MutableState<Boolean>,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val errorMessage: MutableState<String?>,
    private val statusMessage: MutableState<String?>,
    private val discoveredServers: MutableState<List<ServerDiscovery.LocalServer>>,
    private val serverAddress: MutableState<String>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyUp counts, so one press starts one scan. Nothing starts while a connect or scan
        // is running or when an address was prefilled, and false lets the event pass on.
        if (event.type == KeyEventType.KeyUp && event.key == Key.Enter && !isConnecting.value && !isScanning.value && prefillAddress == null) {
            autoDetectServers(
                context,
                coroutineScope,
                isScanning,
                errorMessage,
                statusMessage,
                discoveredServers,
                serverAddress
            )
            return true
        }
        return false
    }
}
