/*
 * Room queries and writes for server_configs: an observable list of all rows, suspend lookups by
 * default flag, id or URL, and insert, update, delete and count. Switching the default takes
 * clearDefaultConfig followed by setDefaultConfig, because setDefaultConfig only sets the flag on
 * one row and leaves earlier defaults set.
 */
package com.cyteria.elefin.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ServerConfigDao {
    
    /**
     * is_default DESC puts rows flagged 1 ahead of 0, and rows with the same flag sort by name.
     */
    @Query("SELECT * FROM server_configs ORDER BY is_default DESC, server_name ASC")
    fun getAllConfigs(): Flow<List<ServerConfigEntity>>
    
    /**
     * If several rows are flagged, LIMIT 1 returns just one of them; if none are flagged, the
     * result is null.
     */
    @Query("SELECT * FROM server_configs WHERE is_default = 1 LIMIT 1")
    suspend fun getDefaultConfig(): ServerConfigEntity?
    
    @Query("SELECT * FROM server_configs WHERE id = :id")
    suspend fun getConfigById(id: Long): ServerConfigEntity?
    
    @Query("SELECT * FROM server_configs WHERE server_url = :serverUrl LIMIT 1")
    suspend fun getConfigByServerUrl(serverUrl: String): ServerConfigEntity?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertConfig(config: ServerConfigEntity): Long
    
    /**
     * Rows are matched by primary key id, so an entity whose id is not stored changes nothing.
     */
    @Update
    suspend fun updateConfig(config: ServerConfigEntity)
    
    @Delete
    suspend fun deleteConfig(config: ServerConfigEntity)
    
    @Query("DELETE FROM server_configs WHERE id = :id")
    suspend fun deleteConfigById(id: Long)
    
    /**
     * Resets the flag on every row.
     */
    @Query("UPDATE server_configs SET is_default = 0")
    suspend fun clearDefaultConfig()
    
    @Query("UPDATE server_configs SET is_default = 1 WHERE id = :id")
    suspend fun setDefaultConfig(id: Long)
    
    @Query("SELECT COUNT(*) FROM server_configs")
    suspend fun getConfigCount(): Int
}
