package com.cyteria.elefin.screens

import com.cyteria.elefin.database.ServerConfigEntity
import com.cyteria.elefin.database.ServerConfigManager

/**
 * Suspending, so call from a coroutine; takes the entity, not an id.
 */
private suspend fun deleteServerConfig(serverConfigManager: ServerConfigManager, config: ServerConfigEntity) {
    serverConfigManager.deleteConfig(config)
}
