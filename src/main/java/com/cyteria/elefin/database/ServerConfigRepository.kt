/*
 * Passes most calls straight to the DAO and adds two multi-step operations: switching the default
 * profile, and saving by server URL. Through upsertConfig, saving the same server URL twice
 * updates the first row rather than adding a second one.
 */
package com.cyteria.elefin.database

import kotlinx.coroutines.flow.Flow

class ServerConfigRepository(private val dao: ServerConfigDao) {
    
    fun getAllConfigs(): Flow<List<ServerConfigEntity>> = dao.getAllConfigs()
    
    suspend fun getConfigById(id: Long): ServerConfigEntity? {
        return dao.getConfigById(id)
    }
    
    suspend fun getConfigByServerUrl(serverUrl: String): ServerConfigEntity? {
        return dao.getConfigByServerUrl(serverUrl)
    }
    
    suspend fun getDefaultConfig(): ServerConfigEntity? {
        return dao.getDefaultConfig()
    }
    
    suspend fun insertConfig(config: ServerConfigEntity): Long {
        return dao.insertConfig(config)
    }
    
    suspend fun updateConfig(config: ServerConfigEntity) {
        dao.updateConfig(config)
    }
    
    suspend fun deleteConfig(config: ServerConfigEntity) {
        dao.deleteConfig(config)
    }
    
    suspend fun deleteConfigById(id: Long) {
        dao.deleteConfigById(id)
    }
    
    /**
     * Set a configuration as the default, clearing any existing default
     */
    suspend fun setDefaultConfig(id: Long) {
        // The clear runs first so that only the chosen row ends up flagged; in the reverse order
        // it would also unset the row just chosen.
        dao.clearDefaultConfig()
        dao.setDefaultConfig(id)
    }
    
    suspend fun getConfigCount(): Int {
        return dao.getConfigCount()
    }
    
    /**
     * Insert or update a configuration based on server URL
     */
    suspend fun upsertConfig(config: ServerConfigEntity): Long {
        // The server URL is the match key, and any id already in the passed config is ignored.
        val existing = dao.getConfigByServerUrl(config.serverUrl)
        return if (existing != null) {
            // Update existing record, preserving ID and creation time
            val updated = config.copy(
                id = existing.id,
                createdAt = existing.createdAt,
                updatedAt = System.currentTimeMillis()
            )
            dao.updateConfig(updated)
            // Update returns nothing, so the id kept from the stored row is returned; for example,
            // re-saving a URL stored as id 3 returns 3.
            existing.id
        } else {
            // Insert new record
            dao.insertConfig(config.copy(updatedAt = System.currentTimeMillis()))
        }
    }
}
