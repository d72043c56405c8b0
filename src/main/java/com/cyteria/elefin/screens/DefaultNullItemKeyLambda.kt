package com.cyteria.elefin.screens

// Default content type: every item gets null
object DefaultNullItemKeyLambda : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument and always returns null, for any item.
     */
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
