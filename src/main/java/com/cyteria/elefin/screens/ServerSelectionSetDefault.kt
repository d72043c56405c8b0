package com.cyteria.elefin.screens

import com.cyteria.elefin.database.ServerConfigManager

/**
 * Suspending, so call from a coroutine; id picks the config.
 */
private suspend fun setDefaultServer(serverConfigManager: ServerConfigManager, id: Long) {
    serverConfigManager.setDefaultConfig(id)
}
