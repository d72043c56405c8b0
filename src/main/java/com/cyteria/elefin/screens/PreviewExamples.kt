/*
 * Renders one ServerConfigEntity as a card that shows its name, URL and type, with a star beside
 * the name when it is the default. The card also has set-default and delete buttons that report
 * taps back through callbacks. The callbacks default to no-ops, so each preview passes only the
 * entity. Four @Preview functions build entities inline and wrap the card in MaterialTheme and
 * Surface; the last one stacks two cards under a heading.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.cyteria.elefin.database.ServerConfigEntity

// Example of how to use preview-only components with your actual database entity
@Composable
fun ServerConfigItemPreview(
    config: ServerConfigEntity,
    onSelect: (Long) -> Unit = {},
    onSetDefault: (Long) -> Unit = {},
    onDelete: (ServerConfigEntity) -> Unit = {}
) {
    // Demonstrates how to work with your actual database entities in previews

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        // SpaceBetween keeps the text column at the start edge and pushes the action buttons to
        // the end edge, however long the server name or URL is.
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Stacks the name line, the URL and the type from top to bottom.
            Column {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = config.serverName,
                        style = MaterialTheme.typography.titleMedium
                    )

                    // The Spacer and the star are composed only for the default entry, so a
                    // non-default name has no trailing gap.
                    if (config.isDefault) {
                        Spacer(modifier = Modifier.width(8.dp))
                        // This star is only a marker, not a button; its content description keeps
                        // it apart for accessibility from the set-default button, which uses the
                        // same icon.
                        Icon(Icons.Default.Star, contentDescription = "Default server", tint = MaterialTheme.colorScheme.primary)
                    }
                }

                Text(
                    text = config.serverUrl,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )

                // The type string is shown as stored, so "jellyfin" renders as "Type: jellyfin"
                // and the card never branches on its value.
                Text(
                    text = "Type: ${config.serverType}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            Row(verticalAlignment = Alignment.Top) {
                // The set-default button is shown only for non-default entries. The default entry
                // shows just the delete button, and a tap here passes the entity's id rather than
                // the entity.
                if (!config.isDefault) {
                    IconButton(
                        onClick = { onSetDefault(config.id) }
                    ) {
                        Icon(Icons.Default.Star, contentDescription = "Set as default", tint = MaterialTheme.colorScheme.primary)
                    }
                }

                // Delete is composed for every entry, default or not, and hands the whole entity
                // to the callback instead of only its id.
                IconButton(onClick = { onDelete(config) }) {
                    Icon(Icons.Default.Delete, contentDescription = "Delete", tint = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}

// How to properly use preview components with your database entities
@Preview(showBackground = true)
@Composable
fun ServerConfigItemPreview_Jellyfin() {
    // isDefault is true here, so this preview shows the star beside the name and hides the
    // set-default button.
    val entity = ServerConfigEntity(
        id = 1,
        serverName = "My Jellyfin Server",
        serverUrl = "https://myjellyfin.example.com",
        serverType = "jellyfin",
        accessToken = "fake_token",
        userId = "fake_user_id",
        username = "admin",
        password = "fake_password",
        deviceId = "fake_device_id",
        isDefault = true
    )

    // The card reads its typography and colorScheme from MaterialTheme, and Surface supplies the
    // background behind it.
    MaterialTheme {
        Surface {
            ServerConfigItemPreview(config = entity)
        }
    }
}

@Preview(showBackground = true)
@Composable
fun ServerConfigItemPreview_Emby() {
    // A non-default entity, so this preview shows the set-default button and no star beside the
    // name. Its type is shown as "Type: emby".
    val entity = ServerConfigEntity(
        id = 2,
        serverName = "My Emby Server",
        serverUrl = "https://myemby.example.com",
        serverType = "emby",
        accessToken = "fake_token",
        userId = "fake_user_id",
        username = "user",
        password = "fake_password",
        deviceId = "fake_device_id",
        isDefault = false
    )

    MaterialTheme {
        Surface {
            ServerConfigItemPreview(config = entity)
        }
    }
}

@Preview(showBackground = true)
@Composable
fun ServerConfigItemPreview_NonDefault() {
    // Matches the Emby preview except for the type string. It shows the same non-default layout
    // with "Type: jellyfin".
    val entity = ServerConfigEntity(
        id = 3,
        serverName = "Another Server",
        serverUrl = "https://another.example.com",
        serverType = "jellyfin",
        accessToken = "fake_token",
        userId = "fake_user_id",
        username = "guest",
        password = "fake_password",
        deviceId = "fake_device_id",
        isDefault = false
    )

    MaterialTheme {
        Surface {
            ServerConfigItemPreview(config = entity)
        }
    }
}

// Example of how to create multiple preview scenarios with your database entities
@Preview(showBackground = true)
@Composable
fun DatabaseUsageExamplePreview() {
    // Some example server configurations
    val allConfigs = listOf(
        ServerConfigEntity(
            id = 1,
            serverName = "Main Server",
            serverUrl = "https://main.example.com",
            serverType = "jellyfin",
            accessToken = "token1",
            userId = "user1",
            username = "admin",
            password = "pass1",
            deviceId = "device1",
            isDefault = true
        ),
        ServerConfigEntity(
            id = 2,
            serverName = "Backup Server",
            serverUrl = "https://backup.example.com",
            serverType = "emby",
            accessToken = "token2",
            userId = "user2",
            username = "backup",
            password = "pass2",
            deviceId = "device2",
            isDefault = false
        )
    )

    MaterialTheme {
        Surface {
            Column {
                Text(
                    text = "Using Preview Database",
                    style = MaterialTheme.typography.headlineSmall,
                    modifier = Modifier.padding(16.dp)
                )

                // Each entity gets its own card with no-op callbacks. The first is default and
                // shows the star, and the second shows the set-default button, so both states
                // appear in one preview.
                allConfigs.forEach { config ->
                    ServerConfigItemPreview(config = config)
                }
            }
        }
    }
}
