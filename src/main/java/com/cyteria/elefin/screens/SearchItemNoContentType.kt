package com.cyteria.elefin.screens

// Default content type for each search item.
object SearchItemNoContentType : (Any?) -> Nothing? {
    /**
     * Always returns null, so every item shares the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
