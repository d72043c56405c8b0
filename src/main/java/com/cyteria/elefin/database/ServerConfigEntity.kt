/*
 * Room row for one saved media server, holding its URL and type, login credentials, access token,
 * user and device ids, a default flag and millisecond timestamps. Every field has a default, so
 * callers can build a row from named arguments alone. An id of 0 makes Room assign a new
 * auto-increment key on insert.
 */
package com.cyteria.elefin.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * createdAt and updatedAt are taken when the instance is constructed, not when it is written.
 */
@Entity(tableName = "server_configs")
data class ServerConfigEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    
    @ColumnInfo(name = "server_name")
    val serverName: String = "",
    
    @ColumnInfo(name = "server_url")
    val serverUrl: String = "",
    
    @ColumnInfo(name = "server_type")
    val serverType: String = "jellyfin",
    
    @ColumnInfo(name = "access_token")
    val accessToken: String = "",
    
    @ColumnInfo(name = "user_id")
    val userId: String = "",
    
    @ColumnInfo(name = "username")
    val username: String = "",
    
    @ColumnInfo(name = "password")
    val password: String = "",
    
    @ColumnInfo(name = "device_id")
    val deviceId: String = "",
    
    @ColumnInfo(name = "is_default")
    val isDefault: Boolean = false,
    
    @ColumnInfo(name = "created_at")
    val createdAt: Long = System.currentTimeMillis(),
    
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long = System.currentTimeMillis()
)
