package com.cyteria.elefin.screens

object DefaultItemKey : (Any?) -> Any? {
    override operator fun invoke(item: Any?): Any? {
        // Every item gets null, so a lazy list falls back to position-based keys.
        return null
    }
}
