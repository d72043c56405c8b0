/*
 * Converts between a stored ServerConfigEntity and a JellyfinConfig by copying the URL, server
 * type, access token, user id, username, password and device id in either direction.
 */
package com.cyteria.elefin.database

import android.content.Context
import com.cyteria.elefin.jellyfin.JellyfinConfig

/**
 * Extension functions for converting between ServerConfigEntity and JellyfinConfig
 */

fun ServerConfigEntity.toJellyfinConfig(context: Context): JellyfinConfig {
    // The entity's id, name, default flag and timestamps are not copied to the config.
    return JellyfinConfig(context).apply {
        serverUrl = this@toJellyfinConfig.serverUrl
        serverType = this@toJellyfinConfig.serverType
        accessToken = this@toJellyfinConfig.accessToken
        userId = this@toJellyfinConfig.userId
        username = this@toJellyfinConfig.username
        password = this@toJellyfinConfig.password
        deviceId = this@toJellyfinConfig.deviceId
    }
}

/**
 * The new entity has id 0 and fresh timestamps, so inserting it adds a row, and by default it is
 * named "Default Server" and flagged as the default.
 */
fun JellyfinConfig.toServerConfigEntity(serverName: String = "Default Server", isDefault: Boolean = true): ServerConfigEntity {
    return ServerConfigEntity(
        serverName = serverName,
        serverUrl = serverUrl,
        serverType = serverType,
        accessToken = accessToken,
        userId = userId,
        username = username,
        password = password,
        deviceId = deviceId,
        isDefault = isDefault
    )
}
