/*
 * Runs server-config actions from ServerConfigManager in fire-and-forget coroutines on the IO
 * dispatcher, so callers never block and get no result back. Each method starts a new
 * CoroutineScope and gets the manager through getInstance. Exceptions are only printed, so callers
 * see no failure. Separate calls launch separately, so their order of completion is not fixed.
 */
package com.cyteria.elefin.utils

import android.content.Context
import com.cyteria.elefin.database.ServerConfigManager
import com.cyteria.elefin.jellyfin.JellyfinConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object DatabaseHelper {
    /**
     * Save the current JellyfinConfig to database
     */
    fun saveCurrentConfigToDatabase(context: Context, serverName: String = "Default Server") {
        // launch returns at once, so a read right after this call may not see the saved config
        // yet.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val jellyfinConfig = JellyfinConfig(context)
                val databaseManager = ServerConfigManager.getInstance(context)
                
                // An unconfigured JellyfinConfig is not saved at all.
                if (jellyfinConfig.isConfigured) {
                    // Save to database
                    databaseManager.saveJellyfinConfig(context, jellyfinConfig, serverName)
                    
                    // If this is the first config, set it as default
                    if (databaseManager.getConfigCount() == 1) {
                        // A count of 1 after saving means this is the only stored config. Its id
                        // is found again through its server URL.
                        val savedConfig = databaseManager.getConfigByServerUrl(jellyfinConfig.serverUrl)
                        // If the URL lookup returns null, no default is set.
                        savedConfig?.let {
                            databaseManager.setDefaultConfig(it.id)
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures are only printed. The caller gets no retry and no error.
                e.printStackTrace()
            }
        }
    }
    
    /**
     * Load a config from database and set as current JellyfinConfig
     */
    fun loadConfigAsCurrent(context: Context, configId: Long) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val databaseManager = ServerConfigManager.getInstance(context)
                databaseManager.loadConfigToJellyfinConfig(context, configId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    
    /**
     * Load the default config from database and set as current JellyfinConfig
     */
    fun loadDefaultConfigAsCurrent(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val databaseManager = ServerConfigManager.getInstance(context)
                databaseManager.loadDefaultConfigToJellyfinConfig(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    
    /**
     * Set a config as default
     */
    fun setDefaultConfig(context: Context, configId: Long) {
        // The new default is not applied to the current JellyfinConfig here.
        // loadDefaultConfigAsCurrent does that.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val databaseManager = ServerConfigManager.getInstance(context)
                databaseManager.setDefaultConfig(configId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
