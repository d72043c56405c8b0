package com.cyteria.elefin.screens

// Default content type: every item gets null
object DefaultNullItemKeyLambda2 : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument and always returns null, for any item.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
