package com.cyteria.elefin.screens

/**
 * Ignores its argument and always returns null for every item.
 */
private val DefaultItemKey: (Any?) -> Any? = { null }
