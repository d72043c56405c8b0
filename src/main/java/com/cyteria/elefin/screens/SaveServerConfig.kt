/*
 * Saves a server config and makes it the default when it is the only config stored.
 */
package com.cyteria.elefin.screens

import android.content.Context
import com.cyteria.elefin.database.ServerConfigManager
import com.cyteria.elefin.jellyfin.JellyfinConfig

suspend fun saveServerConfig(
    serverConfigManager: ServerConfigManager,
    context: Context,
    config: JellyfinConfig
) {
    serverConfigManager.saveJellyfinConfig(context, config, config.serverType)

    // Check if this is the first config and set it as default
    val configCount = serverConfigManager.getConfigCount()
    // With two or more configs, the current default is left unchanged.
    if (configCount == 1) {
        // The saved entry is looked up by server URL to get its id; if none is found, no default
        // is set.
        val savedConfig = serverConfigManager.getConfigByServerUrl(config.serverUrl)
        savedConfig?.let {
            serverConfigManager.setDefaultConfig(it.id)
        }
    }
}
