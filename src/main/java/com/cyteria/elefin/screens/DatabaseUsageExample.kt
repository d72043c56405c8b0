/*
 * Demonstrates ServerConfigManager from a Compose screen: it shows the live JellyfinConfig, lists
 * the stored server configs, and lets the user save, load and mark a default. Stored configs
 * arrive through a Flow collected as lifecycle-aware state, so the list and its count redraw
 * whenever that flow emits. The displayed config is a separate state holder that nothing observes;
 * it changes only when a button assigns a newly built JellyfinConfig. Database calls run in
 * coroutines from the composition scope, and each load finishes before the display is rebuilt.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyteria.elefin.database.ServerConfigManager
import com.cyteria.elefin.jellyfin.JellyfinConfig
import kotlinx.coroutines.launch

/**
 * Example of how to use the ServerConfigManager in your UI
 * This demonstrates collecting reactive flows and performing operations
 */
@Composable
fun DatabaseUsageExample() {
    val context = LocalContext.current
    // Coroutines launched from this scope are cancelled when the screen leaves composition, so a
    // save or load still running at that moment stops.
    val scope = rememberCoroutineScope()
    // remember keeps the getInstance call from repeating on every recomposition.
    val configManager = remember { ServerConfigManager.getInstance(context) }
    
    // Collect the list of configs reactively
    val configs by configManager.getAllConfigs().collectAsStateWithLifecycle(initialValue = emptyList())
    
    // State to hold current config values
    var currentConfig by remember { 
        // Built once, from whatever JellyfinConfig(context) reads at first composition. Loads and
        // saves do not update it, so every button that changes stored values must reassign it to
        // refresh the card.
        mutableStateOf(JellyfinConfig(context))
    }
    
    // Collection runs only while the lifecycle is at least STARTED. Before the first emission the
    // list is the empty initial value, so the header shows "Stored Configs (0):".
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Header
        Text(
            text = "Database Usage Example",
            style = MaterialTheme.typography.headlineMedium
        )
        
        // Current Config Display
        Card(
            modifier = Modifier.fillMaxWidth(),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = "Current Config:",
                    fontWeight = FontWeight.Bold
                )
                // These four lines read the held instance, not the database, so they can be stale
                // until one of the buttons below reassigns currentConfig.
                Text("Server URL: ${currentConfig.serverUrl}")
                Text("Server Type: ${currentConfig.serverType}")
                Text("Username: ${currentConfig.username}")
                Text("Is Configured: ${currentConfig.isConfigured}")
            }
        }
        
        Spacer(modifier = Modifier.height(16.dp))
        
        // Save current config to database
        Button(
            onClick = {
                scope.launch {
                    // The label is derived only from the type string. For example, "emby" gives
                    // "Emby Server", while "jellyfin", an empty string or any other value falls to
                    // "Jellyfin Server".
                    val serverName = when (currentConfig.serverType) {
                        "emby" -> "Emby Server"
                        else -> "Jellyfin Server"
                    }
                    // Saving leaves currentConfig unchanged. Any change to the stored list below
                    // can only come from the configs flow.
                    configManager.saveJellyfinConfig(context, currentConfig, serverName)
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Save Current Config to Database")
        }
        
        // Load default config from database
        Button(
            onClick = {
                scope.launch {
                    // The reassignment below runs after this suspend call returns, so the new
                    // JellyfinConfig is built from the values the load just applied. Building it
                    // first would show the old values.
                    configManager.loadDefaultConfigToJellyfinConfig(context)
                    // Update our state to reflect the loaded config
                    currentConfig = JellyfinConfig(context)
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Load Default Config from Database")
        }
        
        // Refresh current config display
        Button(
            onClick = {
                currentConfig = JellyfinConfig(context)
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            // Runs on the main thread without a coroutine. It rebuilds the instance so values
            // changed outside this screen become visible.
            Text("Refresh Current Config Display")
        }
        
        Spacer(modifier = Modifier.height(16.dp))
        
        // Display all configs from database
        Text(
            text = "Stored Configs (${configs.size}):",
            style = MaterialTheme.typography.titleMedium
        )
        
        // The cards are emitted without keys, so each card is tied to its position in the list
        // rather than to config.id.
        configs.forEach { config ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column {
                            Text(
                                text = config.serverName,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                text = config.serverUrl,
                                fontSize = MaterialTheme.typography.bodySmall.fontSize
                            )
                            Text(
                                text = "Type: ${config.serverType}",
                                fontSize = MaterialTheme.typography.bodySmall.fontSize
                            )
                            // The DEFAULT label and the Set Default button both depend on
                            // isDefault. A card shows exactly one of the two.
                            if (config.isDefault) {
                                Text(
                                    text = "DEFAULT",
                                    color = MaterialTheme.colorScheme.primary
                                )
                            }
                        }
                        
                        // Small buttons are given a minimum touch size of 40 by 30 dp so they stay
                        // usable beside the text column.
                        Row {
                            // Set as default
                            if (!config.isDefault) {
                                Button(
                                    onClick = {
                                        scope.launch {
                                            // Only the id is passed. The DEFAULT label moves to
                                            // this card only when the configs flow emits the
                                            // updated list.
                                            configManager.setDefaultConfig(config.id)
                                        }
                                    },
                                    modifier = Modifier.sizeIn(minWidth = 40.dp, minHeight = 30.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = MaterialTheme.colorScheme.secondaryContainer,
                                        contentColor = MaterialTheme.colorScheme.onSecondaryContainer
                                    )
                                ) {
                                    Text("Set Default")
                                }
                            }
                            
                            // Load this config to JellyfinConfig
                            Button(
                                onClick = {
                                    scope.launch {
                                        // Same order as the default load above: apply the chosen
                                        // config by id, then rebuild currentConfig so the top card
                                        // reflects it.
                                        configManager.loadConfigToJellyfinConfig(context, config.id)
                                        // Update our state to reflect the loaded config
                                        currentConfig = JellyfinConfig(context)
                                    }
                                },
                                modifier = Modifier.sizeIn(minWidth = 40.dp, minHeight = 30.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                                    contentColor = MaterialTheme.colorScheme.onPrimaryContainer
                                )
                            ) {
                                // This button appears on every card, including the default one, so
                                // the default can be reloaded directly.
                                Text("Load")
                            }
                        }
                    }
                }
            }
        }
    }
}
