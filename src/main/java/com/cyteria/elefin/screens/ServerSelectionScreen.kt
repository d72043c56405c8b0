/*
 * Shows the saved media servers as focusable, remote-friendly cards and lets the user pick one,
 * add one, make one the default or delete one. The server list comes from a lifecycle-aware flow
 * from ServerConfigManager, so inserts, deletes and default changes made through the manager show
 * up without manual refresh. Each ServerConfigItem reports choices upward through callbacks, and
 * the screen runs the database work in its own coroutine scope. Deleting takes two steps: the
 * item's options dialog hands the entity to the screen, which asks for confirmation before calling
 * deleteConfig.
 */
package com.cyteria.elefin.screens

import android.view.ViewConfiguration
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyteria.elefin.R
import com.cyteria.elefin.database.ServerConfigEntity
import com.cyteria.elefin.database.ServerConfigManager
import com.cyteria.elefin.jellyfin.JellyfinConfig
import kotlinx.coroutines.launch

@Composable
fun ServerSelectionScreen(
    onServerSelected: (ServerConfigEntity) -> Unit,
    onBack: () -> Unit,
    onAddServer: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val manager = remember { ServerConfigManager.getInstance(context) }
    val config = remember { JellyfinConfig(context) }
    // Starts as an empty list until the flow emits, and collection pauses when the lifecycle drops
    // below started.
    val servers by manager.getAllConfigs().collectAsStateWithLifecycle(initialValue = emptyList())
    var showDeleteDialog by remember { mutableStateOf(false) }
    var deleteTarget by remember { mutableStateOf<ServerConfigEntity?>(null) }
    val focusRequester = remember { FocusRequester() }

    // Move focus to the first entry once servers are available
    LaunchedEffect(servers) {
        // With no saved servers nothing requests focus. Because the effect restarts on every new
        // list, a delete or default change also pulls focus back to the Add Server card.
        if (servers.isNotEmpty()) {
            focusRequester.requestFocus()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        AddServerCard(
            modifier = Modifier.focusRequester(focusRequester),
            onClick = onAddServer
        )
        // Every server is composed at once in a plain Column rather than a lazy list. The
        // selection lambda ignores the id the item passes and forwards the captured entity
        // instead.
        servers.forEach { server ->
            ServerConfigItem(
                config = server,
                defaultConfig = config,
                onServerSelected = { onServerSelected(server) },
                onSetDefault = { id -> scope.launch { setDefaultServer(manager, id) } },
                onDelete = {
                    deleteTarget = it
                    showDeleteDialog = true
                }
            )
        }
    }

    // Confirmation for a delete started from an item's options dialog; deleteTarget holds the
    // chosen entity and is not cleared when the dialog closes.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                Button(onClick = {
                    deleteTarget?.let { server ->
                        scope.launch {
                            // The dialog closes at once while the delete runs in the screen's
                            // scope, so leaving the screen cancels any delete still in progress.
                            deleteServerConfig(manager, server)
                        }
                    }
                    showDeleteDialog = false
                }) { Text("Delete") }
            },
            dismissButton = {
                OutlinedButton(onClick = { showDeleteDialog = false }) { Text("Cancel") }
            },
            title = { Text("Delete Server") },
            text = { Text(stringResource(R.string.delete_server_text, deleteTarget?.serverName ?: "")) }
        )
    }
}

@Composable
fun AddServerCard(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }
    // Scale is a draw-time transform, so the 5% growth on focus overlaps neighbours instead of
    // pushing them in the column.
    val scale = if (isFocused) 1.05f else 1.0f

    Card(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .focusable()
            .clickable { onClick() }
            .scale(scale),
        colors = CardDefaults.cardColors(
            containerColor = if (isFocused)
                MaterialTheme.colorScheme.primaryContainer
            else
                MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = if (isFocused) 12.dp else 6.dp)
    ) {
        Text(
            text = "Add Server",
            modifier = Modifier.padding(20.dp),
            style = MaterialTheme.typography.titleLarge
        )
    }
}

/**
 * Renders one sample entry with no-op callbacks; since the sample has isDefault set, the border is
 * drawn and the options dialog hides Set as Default.
 */
@Composable
fun PreviewServerItem() {
    val context = LocalContext.current
    MaterialTheme {
        val dummyConfig = ServerConfigEntity(
            id = 1,
            serverName = "Jellyfin Home",
            serverUrl = "https://example.com",
            serverType = "jellyfin",
            isDefault = true
        )
        val config = JellyfinConfig(context)
        ServerConfigItem(
            config = dummyConfig ,
            defaultConfig = config ,
            onServerSelected = {},
            onSetDefault = {},
            onDelete = {}
        )
    }
}

@Composable
fun ServerConfigItem(
    config: ServerConfigEntity,
    defaultConfig: JellyfinConfig,
    onServerSelected: (Long) -> Unit,
    onSetDefault: (Long) -> Unit,
    onDelete: (ServerConfigEntity) -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }
    val scale = if (isFocused) 1.04f else 1.0f
    // The border follows the stored isDefault flag, while the star below compares against
    // JellyfinConfig, so the two markers can disagree.
    val borderStroke = if (config.isDefault) BorderStroke(
        width = 2.dp,
        color = MaterialTheme.colorScheme.primary
    ) else null

    var showMenu by remember { mutableStateOf(false) }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .focusable()
            .clickable { onServerSelected(config.id) }
            // Menu key or a long press on center opens the server options dialog; a short press picks the server
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyUp && (event.key == Key.Menu || event.key == Key.DirectionCenter &&
                        event.nativeKeyEvent.run { eventTime - downTime } >= ViewConfiguration.getLongPressTimeout())
                ) {
                    showMenu = true
                    true
                } else {
                    false
                }
            }


            .scale(scale),
        colors = CardDefaults.cardColors(
            containerColor = if (isFocused)
                MaterialTheme.colorScheme.primaryContainer
            else
                MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = if (isFocused) 14.dp else 6.dp),

        border = borderStroke,
    ) {
        Row(
            modifier = Modifier.padding(20.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = config.serverName,
                        style = MaterialTheme.typography.titleLarge
                    )
                    // The star appears only when both the URL and the username match the stored
                    // JellyfinConfig. An entry with the same URL but a different user gets no
                    // star.
                    if (config.serverUrl == defaultConfig.serverUrl && config.username == defaultConfig.username) {
                        Spacer(modifier = Modifier.width(8.dp))
                        Icon(
                            imageVector = Icons.Default.Star,
                            contentDescription = stringResource(R.string.default_server),
                            tint = MaterialTheme.colorScheme.primary
                        )

                    }

                }

                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = config.serverUrl,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text(
                    text = stringResource(R.string.server_type_format, config.serverType),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )


            }
        }
    }
    // Options dialog: it offers no confirm action, and each action button closes it after handing
    // off to the parent.
    if (showMenu) {
        AlertDialog(
            onDismissRequest = { showMenu = false },
            title = { Text(config.serverName) },
            text = {
                Column {
                    // Hidden for the entry already flagged as default, so it cannot be set again.
                    if (!config.isDefault) {
                        TextButton(onClick = {
                            onSetDefault(config.id)
                            showMenu = false
                        }) {
                            Text("Set as Default")
                        }
                    }
                    // This does not delete anything itself; the parent shows its own confirmation
                    // dialog before the manager is called.
                    TextButton(onClick = {
                        onDelete(config)
                        showMenu = false
                    }) {
                        Text("Delete")
                    }
                }
            },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showMenu = false }) {
                    Text("Cancel")
                }
            }
        )
    }

}

/**
 * Thin suspend wrapper so the screen can launch the manager call from its coroutine scope. Any
 * change to which entry is default reaches the UI through the getAllConfigs flow.
 */
private suspend fun setDefaultServer(serverConfigManager: ServerConfigManager, id: Long) {
    serverConfigManager.setDefaultConfig(id)
}

/**
 * Same pattern for deletes: once the row is gone, the flow emits a shorter list, which removes the
 * card and refocuses the Add Server card.
 */
private suspend fun deleteServerConfig(serverConfigManager: ServerConfigManager, config: ServerConfigEntity) {
    serverConfigManager.deleteConfig(config)
}
