package com.cyteria.elefin.screens

/**
 * Content type of the cast-movies row: null for every item.
 */
object NullCastMoviesContentType : Function1<Any?, Any?> {
    /**
     * Returns null for any argument, whatever item it receives.
     */
    override fun invoke(item: Any?): Any? = null
}
