package com.cyteria.elefin.screens

/**
 * Ignores the item and always yields null as its key.
 */
private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
