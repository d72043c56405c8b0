package com.cyteria.elefin.screens

/**
 * Always yields null, whatever item it is given.
 */
object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
