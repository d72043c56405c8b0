package com.cyteria.elefin.database

import android.content.Context
import com.cyteria.elefin.jellyfin.JellyfinConfig
import kotlinx.coroutines.flow.Flow

/**
 * Manager class that provides high-level operations for server configuration management
 */
class ServerConfigManager private constructor(context: Context) {
    
    /**
     * The application context is stored so this long-lived singleton does not keep a caller's
     * Activity alive.
     */
    private val database = ElefinDatabase.getDatabase(context)
    private val repository = ServerConfigRepository(database.serverConfigDao())
    
    companion object {
        // Volatile makes the instance written inside the lock visible to threads that read it
        // without taking the lock.
        @Volatile
        private var INSTANCE: ServerConfigManager? = null
        
        fun getInstance(context: Context): ServerConfigManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }  // another thread built it while this one waited for the lock
                val manager = ServerConfigManager(context.applicationContext)
                INSTANCE = manager
                manager
            }
        }
    }
    
    /**
     * Get all server configurations as a Flow
     */
    fun getAllConfigs(): Flow<List<ServerConfigEntity>> = repository.getAllConfigs()
    
    /**
     * Get a server configuration by ID
     */
    suspend fun getConfigById(id: Long): ServerConfigEntity? {
        return repository.getConfigById(id)
    }
    
    /**
     * Get a server configuration by server URL
     */
    suspend fun getConfigByServerUrl(serverUrl: String): ServerConfigEntity? {
        return repository.getConfigByServerUrl(serverUrl)
    }
    
    /**
     * Get the default server configuration
     */
    suspend fun getDefaultConfig(): ServerConfigEntity? {
        return repository.getDefaultConfig()
    }
    
    /**
     * Save a server configuration
     */
    suspend fun saveConfig(config: ServerConfigEntity): Long {
        // Rows are matched by server URL, not by the id in config. Saving a URL that already
        // exists overwrites that row and returns its id.
        return repository.upsertConfig(config)
    }
    
    /**
     * Save a JellyfinConfig to the database
     */
    suspend fun saveJellyfinConfig(
        context: Context,
        jellyfinConfig: JellyfinConfig,
        serverName: String = "Default Server"
    ): Long {
        // A new profile is not the default (the caller makes the first one so); a saved one keeps its flag.
        val isDefault = repository.getConfigByServerUrl(jellyfinConfig.serverUrl)?.isDefault ?: false
        val entity = jellyfinConfig.toServerConfigEntity(serverName, isDefault)
        return repository.upsertConfig(entity)
    }
    
    /**
     * Update an existing server configuration
     */
    suspend fun updateConfig(config: ServerConfigEntity) {
        repository.updateConfig(config)
    }
    
    /**
     * Delete a server configuration
     */
    suspend fun deleteConfig(config: ServerConfigEntity) {
        repository.deleteConfig(config)
    }
    
    /**
     * Delete a server configuration by ID
     */
    suspend fun deleteConfigById(id: Long) {
        repository.deleteConfigById(id)
    }
    
    /**
     * Set a configuration as the default
     */
    suspend fun setDefaultConfig(id: Long) {
        repository.setDefaultConfig(id)
    }
    
    /**
     * Get the total number of stored configurations
     */
    suspend fun getConfigCount(): Int {
        return repository.getConfigCount()
    }
    
    /**
     * Load a configuration from the database and apply it to JellyfinConfig
     */
    suspend fun loadConfigToJellyfinConfig(context: Context, configId: Long): Boolean {
        // Returns false when no row has this id, and nothing is applied.
        val entity = repository.getConfigById(configId) ?: return false
        entity.toJellyfinConfig(context)
        return true
    }
    
    /**
     * Load the default configuration from the database and apply it to JellyfinConfig
     */
    suspend fun loadDefaultConfigToJellyfinConfig(context: Context): Boolean {
        val entity = repository.getDefaultConfig() ?: return false
        // Looks the row up again by id, so this returns false if the row was deleted between the
        // two reads.
        return loadConfigToJellyfinConfig(context, entity.id)
    }
}
