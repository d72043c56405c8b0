/*
 * Composes the add-server form and runs its two actions: connecting to a typed address and
 * scanning the local network. The screen keeps its state in remembered MutableState holders and
 * passes them by reference to connectToServer and autoDetectServers. Those functions write the
 * status, error and busy flags from coroutines launched in the screen's scope. A scan only fills
 * the address or lists servers. A connection succeeds only after the server answers, and then the
 * URL is stored in JellyfinConfig and handed to onServerConnected. The isConnecting and isScanning
 * flags gate the Connect and Auto-detect buttons so that only one of those requests runs at a
 * time.
 */
package com.cyteria.elefin.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.cyteria.elefin.R
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinConfig
import com.cyteria.elefin.jellyfin.ServerDiscovery
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Add a server: type its address and connect, or detect servers on the local network and pick
 * one. [prefillAddress] opens the screen on a known address.
 */
@Composable
fun ServerEntryScreen(
    prefillAddress: String? = null,
    onServerConnected: (String) -> Unit,
) {
    val context = LocalContext.current
    // Remembered so one JellyfinConfig serves all recompositions; connectToServer writes the
    // chosen URL into it.
    val config = remember { JellyfinConfig(context) }
    val coroutineScope = rememberCoroutineScope()
    // Starts from prefillAddress when given, else empty; connect reads it only at the moment a
    // connection starts.
    val serverAddress = remember { mutableStateOf(prefillAddress ?: "") }
    val isConnecting = remember { mutableStateOf(false) }
    val isScanning = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val statusMessage = remember { mutableStateOf<String?>(null) }
    val discoveredServers = remember { mutableStateOf<List<ServerDiscovery.LocalServer>>(emptyList()) }
    val addressFocus = remember { FocusRequester() }
    // Keyed on Unit, so focus moves to the address field once when the screen first composes, not
    // on each recomposition.
    LaunchedEffect(Unit) { addressFocus.requestFocus() }
    // Bundles the state holders so the Connect button and every discovered-server button start the
    // same connection flow.
    val connect = {
        connectToServer(context, config, coroutineScope, serverAddress, errorMessage, isConnecting, statusMessage, onServerConnected)
    }

    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(stringResource(R.string.add_server_title), style = MaterialTheme.typography.headlineSmall)
        // Preview key events of the field go to ServerEntryConnectKeyHandler, which receives the
        // same holders and callbacks as the Connect flow.
        OutlinedTextField(
            value = serverAddress.value,
            onValueChange = { serverAddress.value = it },
            label = { Text(stringResource(R.string.server_address_label)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
            modifier = Modifier.fillMaxWidth().focusRequester(addressFocus).onPreviewKeyEvent(
                ServerEntryConnectKeyHandler(prefillAddress, isConnecting, isScanning, context, config, coroutineScope,
                    serverAddress, errorMessage, statusMessage, onServerConnected)
            )
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Ignored while a connection or a scan is running, so a second click cannot launch a
            // parallel request.
            Button(onClick = { if (!isConnecting.value && !isScanning.value) connect() }) {
                Text(stringResource(R.string.connect_button))
            }
            OutlinedButton(
                onClick = {
                    if (!isConnecting.value && !isScanning.value) {
                        autoDetectServers(context, coroutineScope, isScanning, errorMessage, statusMessage, discoveredServers, serverAddress)
                    }
                },
                modifier = Modifier.onPreviewKeyEvent(
                    ServerEntryAutoDetectKeyHandler(prefillAddress, isConnecting, isScanning, context, coroutineScope,
                        errorMessage, statusMessage, discoveredServers, serverAddress)
                )
            ) {
                Text(stringResource(R.string.auto_detect))
            }
        }
        statusMessage.value?.let { Text(it) }
        errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (discoveredServers.value.isNotEmpty()) {
            Text(stringResource(R.string.discovered_servers), style = MaterialTheme.typography.titleMedium)
            // The address is set before connect() because connectToServer reads
            // serverAddress.value at call time; these buttons skip the busy check that the two
            // buttons above make.
            discoveredServers.value.forEach { server ->
                OutlinedButton(onClick = {
                    serverAddress.value = server.address
                    connect()
                }) {
                    Text("${server.name}  ${server.address}")
                }
            }
        }
    }
}

/** Checks the typed address answers as a server, keeps it in [config] and hands it on. */
fun connectToServer(
    context: Context,
    config: JellyfinConfig,
    coroutineScope: CoroutineScope,
    serverAddress: MutableState<String>,
    errorMessage: MutableState<String?>,
    isConnecting: MutableState<Boolean>,
    statusMessage: MutableState<String?>,
    onServerConnected: (String) -> Unit
) {
    // Example: " host:8096// " becomes "host:8096", since trimEnd drops every trailing slash; a
    // blank entry shows the empty-address error and starts nothing.
    val address = serverAddress.value.trim().trimEnd('/')
    if (address.isEmpty()) {
        errorMessage.value = context.getString(R.string.server_address_empty_error)
        return
    }
    val url = if (address.startsWith("http://") || address.startsWith("https://")) address else "http://$address"
    errorMessage.value = null
    statusMessage.value = context.getString(R.string.connecting_to, url)
    isConnecting.value = true
    coroutineScope.launch {
        // A null server name counts as a failed connection: the status text is cleared and the
        // error shown, with nothing stored.
        val serverName = JellyfinApiService(context).getPublicServerName(url)
        isConnecting.value = false
        if (serverName == null) {
            statusMessage.value = null
            errorMessage.value = context.getString(R.string.could_not_connect_message)
        } else {
            statusMessage.value = context.getString(R.string.connected_to_server)
            // Config is written only after a name came back, and before onServerConnected, so the
            // callback runs with the new URL and type already saved.
            config.serverUrl = url
            config.serverType = "jellyfin"
            onServerConnected(url)
        }
    }
}

/** Looks for servers on the local network; a single answer fills in the address. */
fun autoDetectServers(
    context: Context,
    coroutineScope: CoroutineScope,
    isScanning: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    statusMessage: MutableState<String?>,
    discoveredServers: MutableState<List<ServerDiscovery.LocalServer>>,
    serverAddress: MutableState<String>
) {
    // AppSettings is read on each scan, so a discovery address or port changed in the settings
    // screen applies to the next scan.
    val settings = AppSettings(context)
    errorMessage.value = null
    statusMessage.value = context.getString(R.string.scanning_local_network)
    isScanning.value = true
    coroutineScope.launch {
        val servers = ServerDiscovery(settings.discoveryAddress, settings.discoveryPort).discover()
        isScanning.value = false
        // Stored for every result, so an empty scan also removes the buttons left from a previous
        // one.
        discoveredServers.value = servers
        when (servers.size) {
            0 -> {
                statusMessage.value = null
                errorMessage.value = context.getString(R.string.no_servers_found)
            }
            1 -> {
                statusMessage.value = context.getString(R.string.found_server)
                // A single server only fills the address field and the user still presses Connect;
                // with two or more, the count goes into the status text and the user picks a
                // button.
                serverAddress.value = servers.first().address
            }
            else -> statusMessage.value = context.getString(R.string.found_servers, servers.size)
        }
    }
}
