/*
 * Adapts a per-item key function into a lookup by list index.
 */
package com.cyteria.elefin.screens

private val ItemKeyAt: (key: (Any?) -> Any, items: List<Any?>) -> (Int) -> Any? =
    { key, items -> { index -> key(items[index]) } }
